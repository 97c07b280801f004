/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit;

public class ChunkSnapshot {
    private final Material[] types;

    public ChunkSnapshot(Material[] types) {
        this.types = types;
    }

    public Material getBlockType(int x, int y, int z) {
        return types[Chunk.index(x, y, z)];
    }
}
