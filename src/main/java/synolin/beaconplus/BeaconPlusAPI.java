/*
 * Public entry point for other plugins that forwards each call to BeaconPlusCore. Lookups return
 * its beacon data, and the register methods add effects, economy services and power calculators to
 * the collections its getters return.
 */
package synolin.beaconplus;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.block.Beacon;

import synolin.beaconplus.economy.EconomyService;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconPowerCalculator;

public class BeaconPlusAPI {
    public BeaconData getOrCreateData(Beacon beacon) {
        return BeaconPlusCore.getData(beacon);
    }
    public Collection<BeaconData> getNearbyBeacons(Location location, boolean height) {
        return BeaconPlusCore.getNearbyBeacons(location, height);
    }
    public void registerEffect(BeaconEffect effect) {
        BeaconPlusCore.getRegisteredEffects().add(effect);
    }
    public void registerEconomy(EconomyService services) {
        BeaconPlusCore.getEconomyServices().add(services);
    }
    /**
     * Calls the plugin's reloadConfig.
     */
    public void reloadPlugin() {
        BeaconPlus.getPlugin().reloadConfig();
    }
	public void registerCalculator(BeaconPowerCalculator calculator) {
		BeaconPlusCore.getCalculators().add(calculator);
	}
}
