/*
 * Holds the plugin's settings, read once from BeaconPlusCore's configuration when the object is
 * constructed; the effect and particle tasks read the public fields directly. The two animation
 * panes are parsed from material names and renamed. The range table is built from the Beacon
 * Ranges section, and particle settings are read only when particles are enabled.
 */
package synolin.beaconplus;

import java.util.LinkedHashMap;

import com.cryptomorin.xseries.XMaterial;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import xyz.xenondevs.particle.ParticleEffect;

public class BeaconPlusConfig {
    protected String ID = "%%__USER__%%";
    public ItemStack firstLayerAnimation;
    public ItemStack secondLayerAnimation;

    public boolean animation;
    public boolean onceAnimation;
    public boolean heightRanged;
    public boolean useCalculatorRange;
    public boolean enableParticle;
    public boolean stayOnTop;
    public boolean beamThrough;
    public boolean disableLowerHeight;

    public LinkedHashMap<Integer, Double> beaconRanges;

    public int maxHeightCheck;
    public double percentageRange;
    public boolean highFilteredEntity;

    public ParticleEffect effect;

    public BeaconPlusConfig() {
        try {
            // An unknown material name makes matchXMaterial yield no value, so get throws; the
            // failure is logged and rethrown with only its message, which aborts the whole load.
            firstLayerAnimation = XMaterial.matchXMaterial(BeaconPlusCore.getConfig().getString("Animation.First Layer", "PURPLE_STAINED_GLASS_PANE"))
                    .get().parseItem();
        } catch (Throwable t) {
            Debug.log("&cFAILED TO LOAD Animation First Layer (unknown item?)");
            throw new RuntimeException(t.getMessage());
        }
        try {
            secondLayerAnimation = XMaterial.matchXMaterial(BeaconPlusCore.getConfig().getString("Animation.Second Layer", "MAGENTA_STAINED_GLASS_PANE"))
                    .get().parseItem();
        } catch (Throwable t) {
            Debug.log("&cFAILED TO LOAD Animation Second Layer (unknown item?)");
            throw new RuntimeException(t.getMessage());
        }
        ItemMeta meta = firstLayerAnimation.getItemMeta();
        if (meta != null) {
            // Names the pane with only colour codes and spaces, so it shows no readable text.
            meta.setDisplayName(Util.color("&7  &7"));
            firstLayerAnimation.setItemMeta(meta);
        }
        meta = secondLayerAnimation.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(Util.color("&7  &7"));
            secondLayerAnimation.setItemMeta(meta);
        }
        beamThrough = BeaconPlusCore.getConfig().getBoolean("Must Beam Through Sky");
        animation = BeaconPlusCore.getConfig().getBoolean("Animation.Play transition on GUI open");
        onceAnimation = BeaconPlusCore.getConfig().getBoolean("Animation.Play only once at the beginning");
        heightRanged = BeaconPlusCore.getConfig().getBoolean("Count Height Range");
        useCalculatorRange = BeaconPlusCore.getConfig().getBoolean("Beacon Range Calculator.Enable");
        percentageRange = BeaconPlusCore.getConfig().getDouble("Beacon Range Calculator.Percentage");
        maxHeightCheck = BeaconPlusCore.getConfig().getInt("Calculator.Maximum Height Check");
        disableLowerHeight = BeaconPlusCore.getConfig().getBoolean("Disable Lower Height");
        highFilteredEntity = BeaconPlusCore.getConfig().getBoolean("Entity Filter.High Filtered");
        this.beaconRanges = new LinkedHashMap<>();
        // Keys are beacon levels; a key that is not an integer is skipped silently, and
        // LinkedHashMap keeps the order in which the section returns the keys.
        for (String level : BeaconPlusCore.getConfig().getConfigurationSection("Beacon Ranges").getKeys(false)) {
            double range = BeaconPlusCore.getConfig().getDouble("Beacon Ranges." + level);
            try {
                int lvl = Integer.parseInt(level);
                beaconRanges.put(lvl, range);
            } catch (NumberFormatException e) {
            }
        }
        enableParticle = BeaconPlusCore.getConfig().getBoolean("Particle.Enable");
        // With particles disabled, effect stays null, which makes the particle task skip drawing,
        // and stayOnTop stays false. An unknown Particle.Type name makes valueOf throw.
        if (enableParticle) {
            this.stayOnTop = BeaconPlusCore.getConfig().getBoolean("Particle.Stay On Top");
            this.effect = ParticleEffect.valueOf(BeaconPlusCore.getConfig().getString("Particle.Type"));
        }
    }
}
