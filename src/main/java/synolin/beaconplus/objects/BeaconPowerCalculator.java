/*
 * Contract for totalling per-material power under a beacon and for scoring one block.
 */
package synolin.beaconplus.objects;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;

public interface BeaconPowerCalculator {
    Map<Material, Integer> calculate(BeaconData data);
    int getPower(Block block);
}
