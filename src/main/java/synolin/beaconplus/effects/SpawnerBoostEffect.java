/*
 * Shortens the spawn delay of creature spawners in a beacon's range by a configured percentage per
 * level. block narrows block states down to spawners and hands them to speedUp. speedUp fires a
 * cancellable BeaconBlockEffectEvent, computes the reduced delay at once, and applies it later
 * through Util.sync. Levels come from the "Levels" map list, with a placeholder at index 0.
 */
package synolin.beaconplus.effects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;

import synolin.beaconplus.Util;
import synolin.beaconplus.events.BPE;
import synolin.beaconplus.events.BeaconBlockEffectEvent;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;

public class SpawnerBoostEffect implements BeaconEffect {

    public static final int MIN_SPAWNDELAY = 200;
    private ConfigurationSection config;
    private List<BeaconLevel> levels = new ArrayList<BeaconLevel>();
    
    public SpawnerBoostEffect(ConfigurationSection c) {
        this.config = c;
        
        // The placeholder at index 0 lines the configured entries up with level numbers starting
        // at 1.
        levels.add(new BeaconLevel(null));
        for (Map m : c.getMapList("Levels")) {
            levels.add(new BeaconLevel(m));
        }
    }

    @Override
    public boolean isEnabled() {
        return config.getBoolean("Enabled");
    }
    
    @Override
    public void block(final BeaconData beacon, int l, BlockState s) {
        // Block states that are not spawners are ignored.
        if (s instanceof CreatureSpawner)
            speedUp((CreatureSpawner) s, l, beacon);
    }

    
    @Override
    public List<BeaconLevel> getLevels() {
        return levels;
    }

    public void speedUp(final CreatureSpawner spawner, int lv, BeaconData beacon) {
        if (BPE.call(new BeaconBlockEffectEvent(beacon, spawner)).isCancelled()) return;
        // Out-of-range levels are skipped. Level 0 reaches the placeholder.
        if (lv < 0 || lv >= levels.size()) {
            return;
        }
        final BeaconLevel beaconLevel = levels.get(lv);
        // The delay drops by the given percentage of the current delay, truncated to int: a delay
        // of 400 at 25 gives 400 - 100 = 300. The percentage is read with intValue, so a
        // fractional config value loses its fraction.
        final int newDelay = (int) (spawner.getDelay() - (spawner.getDelay() / 100.0 * beaconLevel.getNumber("Speed Up Percentage").intValue()));
        Util.sync(new Runnable() {
                public void run() {
                    // If the state's delay is already below the computed value when this runs, it
                    // is left alone, so the boost never lengthens the delay.
                    if (spawner.getDelay() < newDelay) return;
                    spawner.setDelay(newDelay);
                    // update(true) forces the state onto the block even if the block's type has
                    // changed.
                    spawner.update(true);
                }
            });
    }
    
    @Override
    public void onJoin(BeaconData beacon, int l, LivingEntity e) {
    }
    
    @Override
    public void onLeave(BeaconData beacon, int l, LivingEntity e) {
    }

    @Override
    public void onStay(BeaconData beacon, int l, LivingEntity e) {
    }

    @Override
    public void placed(BeaconData beacon, int l, Block b) {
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
