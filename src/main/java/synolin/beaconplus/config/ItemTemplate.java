/*
 * Contract for configurable menu items: the four getters return an override computed from beacon
 * data and an effect name, or null to keep the item's own value, and onClick defaults to doing
 * nothing.
 */
package synolin.beaconplus.config;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import synolin.beaconplus.objects.BeaconData;

public interface ItemTemplate {
    ItemStack getOverridingType(BeaconData bd, String value);
    String    getOverridingDisplay(BeaconData bd, String value);
    Integer  getOverridingAmount(BeaconData bd, String value);
    List<String> getOverridingLore(BeaconData bd, String value);


    default void overideMore(BeaconData bd, String value, ItemMeta meta) {

    }
    default void onClick(Player player, BeaconData data, String value) {

    }
}
