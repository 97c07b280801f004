/*
 * Speeds up furnaces near a beacon, with one BeaconLevel per entry of the "Levels" map list.
 * refresh runs from either a smelt event or a burn event. It first fires a cancellable
 * BeaconBlockEffectEvent and looks up the beacon's level for this effect. It then either shortens
 * the fuel burn time at once or, one tick later, sets the furnace's cook time to a percentage of
 * its total cook time, which getCookTimeTotal supplies.
 */
package synolin.beaconplus.effects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;

import synolin.beaconplus.Util;
import synolin.beaconplus.events.BPE;
import synolin.beaconplus.events.BeaconBlockEffectEvent;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;

public class FurnaceBoostEffect implements BeaconEffect {

    private ConfigurationSection config;
    private List<BeaconLevel> levels = new ArrayList<BeaconLevel>();
    
    public FurnaceBoostEffect(ConfigurationSection c) {
        this.config = c;
        // A level built from null fills index 0, so the first configured entry sits at index 1 and
        // levels.get(lv) can take the level number directly.
        levels.add(new BeaconLevel(null));
        for (Map m : c.getMapList("Levels"))
        {
            levels.add(new BeaconLevel(m));
        }
    }

    @Override
    public List<BeaconLevel> getLevels() {
        return levels;
    }

    @Override
    public boolean isEnabled() {
        return config.getBoolean("Enabled");
    }
    
    /**
     * Total cook time used when the furnace's own total cannot be read, or when the value read by
     * reflection is not positive.
     */
    public static final int MAX_COOKTIME = 200;
    /**
     * Callers pass a smelt event or a burn event. The block for the cancellable event comes from e
     * when e is present, while the burn branch runs whenever burn is non-null.
     */
    public void refresh(final BeaconData beacon, FurnaceSmeltEvent e, FurnaceBurnEvent burn) {
        if (BPE.call(new BeaconBlockEffectEvent(beacon, e == null ? burn.getBlock() : e.getBlock())).isCancelled()) return;
        int lv = beacon.getLevel(this);

        // Levels outside the configured list are ignored. Level 0 passes this check and uses the
        // null-built placeholder.
        if (lv < 0 || lv >= levels.size()) {
            return;
        }
        final BeaconLevel beaconLevel = levels.get(lv);
        if (burn != null) {
        
            // Burn time drops by the level's "Speed Up Time" and is narrowed to short; for
            // example, 1600 - 400 gives 1200.
            burn.setBurnTime((short) (burn.getBurnTime() - beaconLevel.getNumber("Speed Up Time").intValue()));
        } else {
        
            // Cook time is only readable after the smelt tick has been applied
            Util.syncDelay(new Runnable() {
                    public void run() {
                        Block b = e.getBlock();
                        BlockState s = b.getState();
                        try {
                            Furnace furnace = (Furnace) s;
                            if (furnace.getInventory().getSmelting() == null) {
                                return;
                            }
                            // Cook time is set to a percentage of the total, not added to it. With
                            // a total of 200 and a Speed Up Time of 50, 200 / 100.0 * 50 = 100, so
                            // the item starts halfway done.
                            furnace.setCookTime((short) ((getCookTimeTotal(furnace) / 100.0 * beaconLevel.getNumber("Speed Up Time").doubleValue())));
                            
                            try {
                               // update writes the changed state back to the block. Failures here,
                               // or a failed cast when the block is no longer a furnace, are
                               // swallowed, so the delayed task ends quietly.
                               furnace.update();
                            }
                            catch (Throwable e) {
                            }
                        }
                        catch (Throwable e) {
                        }
                    }
                }, 1);
        }
    }
    
    /**
     * Tries the API method first, then the same method by reflection, and returns MAX_COOKTIME if
     * both throw.
     */
    private int getCookTimeTotal(Furnace f) {
        try {
            return f.getCookTimeTotal();
        }
        catch (Throwable th) {
            // Fall back to reflection on server versions without the API method
            try {
                int i = (int) f.getClass().getMethod("getCookTimeTotal").invoke(f);
                // A total of zero or less would make the cook time set in refresh zero, so it is
                // replaced by MAX_COOKTIME.
                if (i <= 0) return MAX_COOKTIME;
                return i;
            } catch (Throwable ex) {
                
            }
        }
        return MAX_COOKTIME;
    }

    /**
     * The entity and placement hooks are empty because this effect acts only through refresh.
     */
    @Override
    public void onJoin(BeaconData beacon, int lv, LivingEntity e) {
    }
    
    @Override
    public void onLeave(BeaconData beacon, int lv, LivingEntity e) {
    }

    @Override
    public void onStay(BeaconData beacon, int lv, LivingEntity e) {
    }

    @Override
    public void placed(BeaconData beacon, int lv, Block b) {
    }

    @Override
    public String name() {
        return config.getName();
    }

    @Override
    public String getDescription() {
        return config.getString("Description");
    }

    @Override
    public String getDisplayName() {
        return config.getString("Display Name");
    }

    @Override
    public String getPermission() {
        return config.getString("Permission");
    }
    
    @Override
    public boolean isConflicting(BeaconEffect effect) {
        return false;
    }
}
