/*
 * Keeps a per-world cache of ChunkData keyed by Util.getXY(x, z), filling each entry from a
 * per-chunk .dat file under the world folder's beaconplus-data directory or creating it on demand.
 * File reads and writes run on the shared single-thread WorldStreams.EXECUTOR, and directLoad
 * blocks its caller until its read is done. unload drops an entry and writes it back.
 * getCorespondingChunks collects the entries for every chunk column that a rectangle around a
 * location touches.
 */
package synolin.beaconplus.streams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

import lombok.SneakyThrows;
import synolin.beaconplus.Debug;
import synolin.beaconplus.Util;
import synolin.beaconplus.objects.ChunkData;

public class ChunkStreams {
    private World world;
    /**
     * Shared between callers and the executor thread, which iterates it in WorldStreams.saveAll
     * while entries may be added or removed, hence the concurrent map.
     */
    private Map<Long, ChunkData> chunks = new ConcurrentHashMap<>();
    public ChunkStreams(World world)
    {
        this.world = world;
    }
    public World getWorld() {
        return world;
    }
    /**
     * Returns the live map itself, so changes made through it change the cache.
     */
    public Map<Long, ChunkData> getAllLoadedChunks()
    {
        return chunks;
    }
    public void unload(int x, int z)
    {
        // Removing first means a later load reads the file rather than this object; on the main
        // thread the write is queued on the single executor ahead of any later directLoad, so that
        // load sees the written file.
        ChunkData data = chunks.remove(Util.getXY(x, z));
        if (data != null) unsafeSave(data);
    }
    void unsafeSave(ChunkData data)
    {
        try {
            // On the main thread the write is handed to the executor instead of blocking; the
            // queued task calls this method again from the executor thread, where it takes the
            // else branch and saves.
            if (Bukkit.isPrimaryThread()) {
                WorldStreams.EXECUTOR.submit(() -> unsafeSave(data));
            } else {
                try {
                    save(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
        }
    }
    /**
     * SneakyThrows lets I/O exceptions leave without a throws clause; unsafeSave and saveAll catch
     * them.
     */
    @SneakyThrows
    public void save(ChunkData data) {
        // Chunk (3, -2), for example, maps to data_3.-2.dat inside beaconplus-data.
        File file = new File(world.getWorldFolder(), "/beaconplus-data/data_" + data.getX() + "." + data.getZ() + ".dat");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // Any existing file is overwritten, and the stream is closed even if write throws.
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(file))) {
            data.write(output);
        }
    }
    /**
     * A missing file gives null; a failed read reaches the caller as an ExecutionException
     * wrapping the cause.
     */
    public ChunkData directLoad(final int x, final int z) throws InterruptedException, ExecutionException {
        // Running the read on the executor orders it after every save already queued there.
        return WorldStreams.EXECUTOR.submit(() -> {
            File file = new File(world.getWorldFolder(), "/beaconplus-data/data_" + x + "." + z + ".dat");
            if (!file.exists())
                return null;

            try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
                ChunkData data = new ChunkData(ChunkStreams.this, world, x, z);
                data.read(input);
                return data;
            }
        }).get();
    }
    public ChunkData forceLoadChunk(int x, int z, boolean create)
    {
        // Loads or generates the Bukkit chunk first; c is used only when a new ChunkData has to be
        // created.
        Chunk c = world.getChunkAt(x, z);
        ChunkData data = chunks.get(Util.getXY(x, z));
        if (data != null) return data;
        // A file that can't be read is logged and left as it is: nothing is cached for it, so no
        // save writes over it.
        try {
            data = directLoad(x, z);
            if (data != null) {
                chunks.put(Util.getXY(x, z), data);
                return data;
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            Debug.error(e);
            return null;
        }
        // With create false, a chunk with no file gives null and nothing is cached.
        if (!create)
            return null;
        data = new ChunkData(this, c);
        chunks.put(Util.getXY(x, z), data);
        return data;
    }
    /**
     * Same lookup order as forceLoadChunk (cache, disk, then new if create), but without loading
     * the Bukkit chunk. A file that can't be read gives null.
     */
    public ChunkData loadSilently(int x, int z, boolean create) {
        ChunkData data = chunks.get(Util.getXY(x, z));
        if (data != null) return data;
        try {
            data = directLoad(x, z);
            if (data != null) {
                chunks.put(Util.getXY(x, z), data);
                return data;
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            Debug.error(e);
            return null;
        }
        if (!create)
            return null;
        data = new ChunkData(this, world, x, z);
        chunks.put(Util.getXY(x, z), data);
        return data;
    }
    /**
     * Chunks that give null, because they have no file and create is false or their file can't be
     * read, are left out of the set.
     */
    public Set<ChunkData> getCorespondingChunks(Location location, double sx, double sz, boolean create)
    {
        Set<ChunkData> corresponding = new HashSet<>();
        // A location in another world gives an empty set.
        if (location.getWorld() != world) return corresponding;
        // Every chunk column from the one holding location - s to the one holding location + s,
        // both included. With x 100 and sx 20, blocks 80 to 120 give chunks 5, 6, 7.
        for (int x = (int) Math.floor(location.getX() - sx) >> 4; x <= (int) Math.floor(location.getX() + sx) >> 4; x++)
            for (int z = (int) Math.floor(location.getZ() - sz) >> 4; z <= (int) Math.floor(location.getZ() + sz) >> 4; z++) {
                ChunkData data = loadSilently(x, z, create);
                if (data != null) {
                    corresponding.add(data);
                }
            }
        return corresponding;
    }
    @Deprecated
    public void consumeCorespondingTileEntities(Location location, double sx, double sz, List<Location> result)
    {
        if (location.getWorld() != world) return;
        for (double x = location.getX() - sx; x < location.getX() + sx; x += 16)
            for (double z = location.getZ() - sz; z < location.getZ() + sz; z += 16) {
                    if (world.isChunkLoaded(((int)x) >> 4, ((int)z) >> 4)) {
                    }
            }
    }
}
