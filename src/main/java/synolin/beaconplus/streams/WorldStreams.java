/*
 * Holds one ChunkStreams per world and the single-thread executor that every chunk-file read and
 * write uses, so they run one at a time in submission order. getOrCreate returns a world's stream,
 * registering a new one on first use; saveAll writes every cached chunk of every world and waits.
 */
package synolin.beaconplus.streams;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.World;

import synolin.beaconplus.Debug;
import synolin.beaconplus.objects.ChunkData;

public class WorldStreams {
    public static ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private Set<ChunkStreams> worlds = ConcurrentHashMap.newKeySet();
    public Set<ChunkStreams> getLoadedStreams() {
        return worlds;
    }
    public ChunkStreams getOrCreate(World world) {
        for (ChunkStreams stream : worlds) {
            // Worlds are compared by reference.
            if (stream.getWorld() == world) return stream;
        }
        ChunkStreams stream = new ChunkStreams(world);
        worlds.add(stream);
        return stream;
    }

    public void saveAll() {
        try {
            // The caller waits for the whole pass; a failed chunk is skipped so the rest are still
            // written.
            EXECUTOR.submit(() -> {
                for (ChunkStreams streams : worlds) {
                    for (ChunkData data : streams.getAllLoadedChunks().values()) {
                        try {
                            streams.save(data);
                        } catch (Throwable t) {
                        }
                    }
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            Debug.error(e);
        }
    }
}
