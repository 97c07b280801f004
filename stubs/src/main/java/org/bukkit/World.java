/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftItem;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;

/** A world of flat ground whose chunks are made on first use and kept in memory while unloaded. */
public class World {
    private final String name;
    private final File folder;
    private final Material[] layers;
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    private final Set<Long> loaded = ConcurrentHashMap.newKeySet();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(String name, File folder, Material... layers) {
        this.name = name;
        this.folder = folder;
        this.layers = layers;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    private Chunk chunk(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), k -> new Chunk(this, x, z, layers));
    }

    public String getName() {
        return name;
    }

    public File getWorldFolder() {
        return folder;
    }

    public int getMaxHeight() {
        return 256;
    }

    public boolean isChunkLoaded(int x, int z) {
        return loaded.contains(key(x, z));
    }

    public Chunk getChunkAt(int x, int z) {
        loadChunk(x, z);
        return chunk(x, z);
    }

    public void loadChunk(int x, int z) {
        boolean isNew = !chunks.containsKey(key(x, z));
        Chunk chunk = chunk(x, z);
        if (loaded.add(key(x, z))) Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(chunk, isNew));
    }

    public void unloadChunk(int x, int z) {
        if (!isChunkLoaded(x, z)) return;
        Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(chunk(x, z)));
        loaded.remove(key(x, z));
    }

    public Chunk[] getLoadedChunks() {
        List<Chunk> list = new ArrayList<>();
        for (Long k : loaded) list.add(chunks.get(k));
        return list.toArray(new Chunk[0]);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getBlockType(int x, int y, int z) {
        if (y < 0 || y > 255) return Material.AIR;
        return chunk(x >> 4, z >> 4).types[Chunk.index(x & 15, y, z & 15)];
    }

    /** Sets the type and drops the data the block held. */
    public void setBlockType(int x, int y, int z, Material type) {
        Chunk chunk = chunk(x >> 4, z >> 4);
        chunk.types[Chunk.index(x & 15, y, z & 15)] = type;
        chunk.states.remove(Chunk.index(x & 15, y, z & 15));
    }

    /** The stored state of a block that carries data, or null. */
    public BlockState getStoredState(int x, int y, int z) {
        return chunk(x >> 4, z >> 4).states.get(Chunk.index(x & 15, y, z & 15));
    }

    public void setStoredState(int x, int y, int z, BlockState state) {
        chunk(x >> 4, z >> 4).states.put(Chunk.index(x & 15, y, z & 15), state);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) players.add((Player) entity);
        }
        return players;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // The item is placed exactly at the given location, whereas CraftBukkit moves the dropped
        // item by a small random offset first.
        CraftItem drop = new CraftItem(location, item);
        addEntity(drop);
        return drop;
    }
}
