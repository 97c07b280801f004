/*
 * Draws a ring of particles at each beacon's range edge, shown only to players standing inside
 * that beacon. start schedules run on Util's executor, and run loops over loaded beacons and their
 * inside players. With stay-on-top enabled, increase lifts each ring point above solid blocks
 * before displaying it. increase tries a chunk snapshot, then a reflective block-id lookup, then a
 * synchronous live-block scan. It records each failure in SYNC_REASON_1 or SYNC_REASON_2, and
 * clears particleAsync when only the synchronous path is left.
 */
package synolin.beaconplus;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import xyz.xenondevs.particle.ParticleEffect;

public class BeaconParticleTask implements Runnable {
    /**
     * Stays null where ChunkSnapshot lacks getBlockTypeId(int,int,int); the second lookup then
     * fails and drops to the synchronous path.
     */
    private static Method getBlockTypeId;
    static {
        try {
            getBlockTypeId = ChunkSnapshot.class.getMethod("getBlockTypeId", int.class, int.class, int.class);
        } catch (Throwable t) {
        }
    }
    /**
     * False only after both asynchronous lookups failed; any later success sets it back to true.
     */
    private boolean particleAsync = true;
    private long[] samples = new long[5];
    private long last = 0;
    private long current;
    private ScheduledFuture<?> service;
    public void start(long interval) {
        shutdown();
        // interval is in ticks at 50 ms each, so 20 runs once per second.
        service = Util.getTask().scheduleAtFixedRate(this, interval*50, interval*50, TimeUnit.MILLISECONDS);
    }
    public void shutdown() {
        if (service != null && !service.isCancelled()) {
            service.cancel(false);
            service = null;
        }
    }
    public boolean isParticleAsync() {
        return particleAsync;
    }
    public long[] getPerformance() {
        return samples;
    }
    /**
     * Same minute-spaced sampling as the effect task: only the run after a gap of a minute or more
     * is stored at index 0.
     */
    private void push(long time) {
        if (System.currentTimeMillis() - last >= 60000) {
            current = time;
            System.arraycopy(samples, 0, samples, 1, samples.length - 1);
            samples[0] = current;
            last = System.currentTimeMillis();
        } else if (current < time) {
            current = time;
        }
    }
    @Override
    public void run() {
        long timer = System.currentTimeMillis();
        try {
            ParticleEffect effect;
            if ((effect = BeaconPlusCore.getLoadedConfig().effect) != null) {
                // Snapshots are cached per world and chunk for one run, so each chunk is captured
                // at most once.
                ConcurrentHashMap<World, Map<Long, ChunkSnapshot>> snapshots = new ConcurrentHashMap<>();
                BeaconPlusCore.consumeLoadedDatas((data) -> {
                    double range = BeaconPlusCore.getRangeByPower(data.getPowerValue());
                    if (range <= 0) return;
                    Map<Long, ChunkSnapshot> chunks = snapshots.computeIfAbsent(data.getWorld(), w -> new ConcurrentHashMap<>());
                    for (LivingEntity entity : data.getInside()) {
                        if (entity instanceof Player) {
                            Player player = (Player) entity;
                            double baseY = player.getLocation().getY();
                            // One point per degree, 360 in all. At 0 degrees the point sits range
                            // blocks along +z from the beacon and at 90 degrees along +x; its y is
                            // the player's own.
                            for (int i = 0; i < 360; i++) {
                                double x = Math.cos(Math.toRadians(i));
                                double z = Math.sin(Math.toRadians(i));
                                double xOffset = z * range;
                                double zOffset = range * x;
                                Location location = data.getLocation().clone().add(xOffset, 0, zOffset);
                                location.setY(baseY);
                                if (BeaconPlusCore.getLoadedConfig().stayOnTop) {
                                    // A max of -1 leaves only the world's max height as the limit;
                                    // with height ranging the point rises to the beacon's y + range.
                                    increase(location, chunks, BeaconPlusCore.getLoadedConfig().heightRanged ? data.getLocation().getY() + range : -1, () -> {
                                        // The lambda reads location after increase has raised it,
                                        // so the particle appears at the lifted height.
                                        effect.display(location, 0.01f, 0.01f, 0.01f, 0.5f, 1, null, player);
                                    });
                                } else {
                                    // Without stay-on-top no block lookup happens, so both failure
                                    // reasons are cleared.
                                    particleAsync = true;
                                    SYNC_REASON_1 = null;
                                    SYNC_REASON_2 = null;
                                    effect.display(location, 0.01f, 0.01f, 0.01f, 0.5f, 1, null, player);
                                }
                            }
                        }
                    }
                });
            }
        } catch (Throwable t) {
            Debug.error(t);
        }
        push(System.currentTimeMillis() - timer);
    }
    public static String SYNC_REASON_1, SYNC_REASON_2;
    /**
     * location is moved up in place and runnable runs once the scan ends; if the chunk is not
     * loaded, nothing is drawn.
     */
    private void increase(Location location, Map<Long, ChunkSnapshot> snapshots, double max, Runnable runnable) {
        Chunk chunk;
        // Locks on the world object so the loaded check and getChunk happen together for threads
        // sharing this lock.
        synchronized (location.getWorld()) {
            if (location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                chunk = location.getChunk();
            } else {
                return;
            }
        }
        try {
            ChunkSnapshot snapshot = snapshots.computeIfAbsent(Util.getXY(chunk.getX(), chunk.getZ()), c -> chunk.getChunkSnapshot());
            // Coordinates are masked into the chunk: x = -3 gives -3 & 15 = 13 in chunk -1. The
            // climb stops at the first non-occluding block, at the world's max height, or at max
            // when max is not negative; with beacon y 64 and range 50, the last y checked is 113.
            for (int y = location.getBlockY(); y < location.getWorld().getMaxHeight() && (max < 0 ? true : y < max); y++) {
                if (snapshot.getBlockType(location.getBlockX() & 0x0f, y, location.getBlockZ() & 0x0f).isOccluding()) {
                    location.add(0, 1, 0);
                } else {
                    break;
                }
            }
            runnable.run();
            particleAsync = true;
            SYNC_REASON_1 = null;
        } catch (Throwable t) {
            SYNC_REASON_1 = String.valueOf(t);
            try {
                ChunkSnapshot snapshot = snapshots.computeIfAbsent(Util.getXY(chunk.getX(), chunk.getZ()), c -> chunk.getChunkSnapshot());
                for (int y = location.getBlockY(); y < location.getWorld().getMaxHeight() && (max < 0 ? true : y < max); y++) {
                    // The second attempt reads numeric block ids by reflection and treats any
                    // non-zero id as a block to climb over.
                    int type = (int) getBlockTypeId.invoke(snapshot, location.getBlockX() & 0x0f, y, location.getBlockZ() & 0x0f);
                    if (type != 0) {
                        location.add(0, 1, 0);
                    } else {
                        break;
                    }
                }
                runnable.run();
                particleAsync = true;
                SYNC_REASON_2 = null;
            } catch (Throwable t1) {
                SYNC_REASON_2 = String.valueOf(t1);
                particleAsync = false;
                // The live-block scan runs through Util.sync only while the plugin is enabled and
                // Particle.Prevent Synchronously Run is false; otherwise this point is dropped.
                if (BeaconPlus.getPlugin().isEnabled() && !BeaconPlusCore.getConfig().getBoolean("Particle.Prevent Synchronously Run"))
                    Util.sync(() -> {
                        for (int y = location.getBlockY(); y < location.getWorld().getMaxHeight() && (max < 0 ? true : y < max); y++) {
                            if (!location.getBlock().isEmpty()) location.add(0, 1, 0);
                            else break;
                        }
                        runnable.run();
                    });
            }
        }
    }
}
