/*
 * Keeps a static, thread-shared registry of tile-entity locations per chunk, keyed by world
 * reference and chunk coordinates. A new entry is seeded from the chunk's tile entities, leaving
 * out states whose class is plain CraftBlockState. addBlock and removeBlock edit the stored
 * locations, and unload drops an entry. The two readers turn each location into its current block
 * state and prune locations that are now empty, chest-like or plain states. Every lookup except
 * unload creates a missing entry, so the registry grows with each chunk that is queried.
 */
package synolin.beaconplus.objects;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

import synolin.beaconplus.Debug;

@Deprecated
public class TempChunkData {

    private static Set<TempChunkData> chunks = ConcurrentHashMap.newKeySet();

    /**
     * Removes only the first matching entry, then stops scanning.
     */
    public static void unload(Chunk chunk) {
        Debug.bc("Unloaded chunk at " + chunk.getX() + ":" + chunk.getZ() + ":" + chunk.getWorld());
        for (TempChunkData data : chunks) {
            if (data.x == chunk.getX() && data.z == chunk.getZ() && data.w == chunk.getWorld()) {
                chunks.remove(data);
                break;
            }
        }
    }

    /**
     * On a miss, the new entry is seeded from the chunk's current tile entities; loc is added only
     * if it is already among them.
     */
    public static void addBlock(Location loc) {
        Chunk chunk = loc.getChunk();
        for (TempChunkData data : chunks) {
            if (data.x == chunk.getX() && data.z == chunk.getZ() && data.w == loc.getWorld()) {
                data.tiles.add(loc);
                return;
            }
        }
        TempChunkData data = new TempChunkData(chunk);
        chunks.add(data);
    }

    /**
     * On a miss this still creates a seeded entry, which may contain loc.
     */
    public static void removeBlock(Location loc) {
        Chunk chunk = loc.getChunk();
        for (TempChunkData data : chunks) {
            if (data.x == chunk.getX() && data.z == chunk.getZ() && data.w == loc.getWorld()) {
                data.tiles.remove(loc);
                return;
            }
        }
        TempChunkData data = new TempChunkData(chunk);
        chunks.add(data);
    }

    public static Set<BlockState> getTileEntities(World w, int x, int z) {
        for (TempChunkData data : chunks) {
            if (data.w == w && data.x == x && data.z == z) {
                return data.getTiles();
            }
        }
        TempChunkData data = new TempChunkData(w, x, z);
        chunks.add(data);
        return data.getTiles();
    }

    /**
     * Like getTileEntities, but passes each live state straight to the consumer instead of
     * building a set.
     */
    public static void consumeTileEntities(World w, int x, int z, Consumer<BlockState> consumer) {
        for (TempChunkData data : chunks) {
            if (data.w == w && data.x == x && data.z == z) {
                data.consumeTiles(consumer);
                return;
            }
        }
        TempChunkData data = new TempChunkData(w, x, z);
        chunks.add(data);
        data.consumeTiles(consumer);
    }

    public final int x, z;
    public final World w;

    private Set<Location> tiles = ConcurrentHashMap.newKeySet();

    TempChunkData(Chunk chunk) {
        Debug.bc("Creating temp chunk data " + chunk.getX() + ":" + chunk.getZ() + ":" + chunk.getWorld().getName());
        this.x = chunk.getX();
        this.w = chunk.getWorld();
        this.z = chunk.getZ();
        BlockState[] tile = chunk.getTileEntities();
        // A null array leaves the entry with an empty location set.
        if (tile == null) return;
        for (BlockState s : tile) {
            // States whose runtime class is plain CraftBlockState are skipped, so only locations
            // with a more specific state class are kept.
            if (s.getClass().getSimpleName().equals("CraftBlockState")) continue;
            Debug.bc("Added block " + s.getType());
            tiles.add(s.getLocation());
        }
    }

    TempChunkData(World w, int x, int z) {
        this.x = x;
        this.z = z;
        this.w = w;
        Debug.bc("Creating temp chunk data " + x + ":" + z + ":" + w.getName());
        BlockState[] tile = w.getChunkAt(x, z).getTileEntities();
        if (tile == null) return;
        for (BlockState s : tile) {
            if (s.getClass().getSimpleName().equals("CraftBlockState")) continue;
            Debug.bc("Added block " + s.getType());
            tiles.add(s.getLocation());
        }
    }

    @Deprecated
    public void check() {
    }

    /**
     * Removing during the loop is allowed because the ConcurrentHashMap key set has a weakly
     * consistent iterator that never throws ConcurrentModificationException.
     */
    public void consumeTiles(Consumer<BlockState> consumer) {
        for (Location loc : tiles)  {
            Block bl = loc.getBlock();
            // Any type whose name contains "CHEST", such as CHEST or ENDER_CHEST, is dropped along
            // with empty blocks.
            if (bl.isEmpty() || bl.getType().name().contains("CHEST")) {
                tiles.remove(loc);
                continue;
            }
            BlockState s = bl.getState();
            if (!s.getClass().getSimpleName().equals("CraftBlockState")) {
                consumer.accept(s);
            } else {
                tiles.remove(loc);
            }
        }
    }

    @Deprecated
    public Set<BlockState> getTiles() {
        // Builds a new HashSet on each call and prunes the stored locations the same way
        // consumeTiles does.
        Set<BlockState> set = new HashSet<>();
        for (Location loc : tiles)  {
            Block bl = loc.getBlock();
            if (bl.isEmpty() || bl.getType().name().contains("CHEST")) {
                tiles.remove(loc);
                continue;
            }
            BlockState s = bl.getState();
            if (!s.getClass().getSimpleName().equals("CraftBlockState")) {
                set.add(s);
            } else {
                tiles.remove(loc);
            }
        }
        return set;
    }
}
