/*
 * Makes creatures in a beacon's range drop their target and, when "Disable AI" is set, lose their
 * AI as well. onJoin and onStay apply the same steps each time an entity enters or stays in range,
 * and onLeave turns AI back on. Levels come from the "Levels" map list with a placeholder at index
 * 0, so level 0 does nothing here.
 */
package synolin.beaconplus.effects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;

import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;

public class StupidAIEffect implements BeaconEffect {
    private ConfigurationSection config;
    private List<BeaconLevel> levels = new ArrayList<BeaconLevel>();
    
    public StupidAIEffect(ConfigurationSection c) {
        this.config = c;
        
        levels.add(new BeaconLevel(null));
        for (Map m : c.getMapList("Levels")) {
            levels.add(new BeaconLevel(m));
        }
    }

    @Override
    public boolean isEnabled() {
        return config.getBoolean("Enabled");
    }

    public boolean targetMode() {
        return config.getBoolean("AI Target Check");
    }
    @Override
    public void onJoin(BeaconData beacon, int level, LivingEntity e) {
        // Level 0 and levels beyond the configured list have no effect.
        if (level <= 0 || level >= levels.size()) return;
        if (level >= 1) {
            // Only Creature entities have a settable target, so other living entities are left
            // untouched.
            if (e instanceof Creature) {
                ((Creature) e).setTarget(null);
                if (config.getBoolean("Disable AI")) {
                    // Any failure from setAI is swallowed, so the target reset above still takes
                    // effect.
                    try {
                        e.setAI(false);
                    } catch (Throwable th) {
            
                    }
                }
            }
        }
    }
    
    @Override
    public void onLeave(BeaconData beacon, int level, LivingEntity e) {
        // AI is turned back on at any level, for creatures only, as only they lose it on join.
        if (config.getBoolean("Disable AI") && e instanceof Creature) {
            try {
                e.setAI(true);
            } catch (Throwable th) {
            
            }
        }
    }

    @Override
    public void onStay(BeaconData beacon, int level, LivingEntity e) {
        // Repeating the join steps on each stay clears any target the creature picked up since the
        // previous call.
        if (level <= 0 || level >= levels.size()) return;
        if (e instanceof Creature) {
            if (level >= 1) {
                ((Creature) e).setTarget(null);
                if (config.getBoolean("Disable AI")) {
                    try {
                        e.setAI(false);
                    } catch (Throwable th) {
            
                    }
                }
            }
        }
    }

    /**
     * No block behaviour; this effect works only through the entity hooks.
     */
    @Override
    public void placed(BeaconData beacon, int level, Block b) {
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

    @Override
    public List<BeaconLevel> getLevels() {
        return levels;
    }
    
}
