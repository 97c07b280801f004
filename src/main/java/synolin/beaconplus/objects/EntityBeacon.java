/*
 * Attaches a set of beacons to an entity through Bukkit metadata under a fixed key, so the same
 * set comes back on every lookup for that entity. get returns the attached instance or null.
 * getOrCreate attaches a new, empty instance on first use, registered under the plugin.
 */
package synolin.beaconplus.objects;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

import synolin.beaconplus.BeaconPlus;

@Deprecated
public class EntityBeacon {
    private Set<BeaconData> beacons = ConcurrentHashMap.newKeySet();
    
    public Set<BeaconData> getBeacons() {
        return beacons;
    }
    
    public static EntityBeacon get(Entity entity) {
        List<MetadataValue> list = entity.getMetadata("BeaconPlus2");
        // The first value that is an EntityBeacon wins; other values under the same key are
        // skipped.
        if (list != null) for (MetadataValue value : list) {
            if (value.value() instanceof EntityBeacon) {
                return (EntityBeacon) value.value();
            }
        }
        return null;
    }
    
    public static EntityBeacon getOrCreate(Entity entity) {
        List<MetadataValue> list = entity.getMetadata("BeaconPlus2");
        if (list != null) for (MetadataValue value : list) {
            if (value.value() instanceof EntityBeacon) {
                return (EntityBeacon) value.value();
            }
        }
        EntityBeacon b = new EntityBeacon();
        // The new instance is stored before it is returned, so a second call finds it instead of
        // creating another.
        entity.setMetadata("BeaconPlus2", new FixedMetadataValue(BeaconPlus.getPlugin(), b));
        return b;
    }
}
