/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.material.Crops;
import org.bukkit.material.MaterialData;

public class BlockState implements Cloneable {
    private Block block;
    private final Material type;
    private MaterialData data;

    protected BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
        this.data = type == Material.WHEAT ? new Crops() : new MaterialData(type);
    }

    static BlockState of(Block block) {
        switch (block.getType()) {
        case BEACON:
            return new Beacon(block);
        case FURNACE:
            return new Furnace(block);
        case SPAWNER:
            return new CreatureSpawner(block);
        default:
            return new BlockState(block);
        }
    }

    BlockState copy(Block block) {
        try {
            BlockState copy = (BlockState) clone();
            copy.block = block;
            copy.data = data.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }

    public World getWorld() {
        return block.getWorld();
    }

    public int getX() {
        return block.getX();
    }

    public int getY() {
        return block.getY();
    }

    public int getZ() {
        return block.getZ();
    }

    public Location getLocation() {
        return block.getLocation();
    }

    /**
     * This returns the held object, so changing it changes this state without setData, whereas
     * CraftBukkit builds a new MaterialData on each call.
     */
    public MaterialData getData() {
        return data;
    }

    public void setData(MaterialData data) {
        this.data = data;
    }

    public boolean update() {
        return update(false);
    }

    /** Writes this state to its block; unless forced, only while the block still has this type. */
    public boolean update(boolean force) {
        if (block.getType() != type) {
            if (!force) return false;
            block.setType(type);
        }
        block.getWorld().setStoredState(getX(), getY(), getZ(), copy(block));
        return true;
    }
}
