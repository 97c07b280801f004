/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.inventory;

public class FurnaceInventory extends Inventory {
    public FurnaceInventory() {
        super(null, 3, "Furnace");
    }

    public ItemStack getSmelting() {
        return getItem(0);
    }

    public void setSmelting(ItemStack item) {
        setItem(0, item);
    }
}
