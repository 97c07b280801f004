/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class FurnaceBurnEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
    private final Block furnace;
    private final ItemStack fuel;
    /**
     * Bukkit's event also holds a burning flag that a listener can set; in this stub, burnTime is
     * the only value a listener can change.
     */
    private int burnTime;

    public FurnaceBurnEvent(Block furnace, ItemStack fuel, int burnTime) {
        this.furnace = furnace;
        this.fuel = fuel;
        this.burnTime = burnTime;
    }

    public Block getBlock() {
        return furnace;
    }

    public ItemStack getFuel() {
        return fuel;
    }

    public int getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(int burnTime) {
        this.burnTime = burnTime;
    }
}
