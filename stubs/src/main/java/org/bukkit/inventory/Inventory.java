/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.HumanEntity;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public void setContents(ItemStack[] contents) {
        Arrays.fill(items, null);
        // Longer arrays are cut to size here, where Bukkit throws IllegalArgumentException.
        if (contents != null) System.arraycopy(contents, 0, items, 0, Math.min(items.length, contents.length));
    }

    /** Puts the item into the first empty slot; false when there is none. */
    public boolean addItem(ItemStack item) {
        // Bukkit first tops up matching partial stacks; this never merges.
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                items[i] = item;
                return true;
            }
        }
        return false;
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }
}
