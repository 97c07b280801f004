/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.BlockState;

/** A 16 x 256 x 16 column of blocks; the block states that carry data are kept beside the types. */
public class Chunk {
    private final World world;
    private final int x, z;
    final Material[] types = new Material[16 * 256 * 16];
    final Map<Integer, BlockState> states = new ConcurrentHashMap<>();

    Chunk(World world, int x, int z, Material[] layers) {
        this.world = world;
        this.x = x;
        this.z = z;
        Arrays.fill(types, Material.AIR);
        for (int y = 0; y < layers.length; y++) {
            Arrays.fill(types, index(0, y, 0), index(0, y + 1, 0), layers[y]);
        }
    }

    static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    public ChunkSnapshot getChunkSnapshot() {
        return new ChunkSnapshot(types.clone());
    }

    public BlockState[] getTileEntities() {
        return states.values().toArray(new BlockState[0]);
    }
}
