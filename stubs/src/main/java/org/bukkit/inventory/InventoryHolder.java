/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
