/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

/** The inventory is shared by every copy of the state, as the real one is live. */
public class Furnace extends BlockState {
    private final FurnaceInventory inventory;
    private short cookTime;
    private int cookTimeTotal = 200;
    private short burnTime;

    Furnace(Block block) {
        super(block);
        inventory = new FurnaceInventory();
    }

    public FurnaceInventory getInventory() {
        return inventory;
    }

    public short getCookTime() {
        return cookTime;
    }

    public void setCookTime(short cookTime) {
        this.cookTime = cookTime;
    }

    public int getCookTimeTotal() {
        return cookTimeTotal;
    }

    public short getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(short burnTime) {
        this.burnTime = burnTime;
    }
}
