/*
 * Periodically recomputes which living entities stand within each loaded beacon's range, and
 * drives their enter, stay and leave effects. start schedules run on Util's executor at a fixed
 * rate. run times runImmediately and feeds the duration to push, which keeps a small history read
 * through getPerformance. runImmediately sorts entities into the beacon's inside set, a local
 * outside set and a local entering set. For each non-empty set it fires a cancellable
 * BeaconEffectEvent through BPE and queues the matching stay, join or leave calls with Util.sync.
 * shutdown makes every beacon release its entities before the schedule is cancelled.
 */
package synolin.beaconplus;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;

import synolin.beaconplus.events.BPE;
import synolin.beaconplus.events.BeaconEffectEvent;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.ChunkData;
import xyz.xenondevs.particle.ParticleEffect;

public class BeaconEffectTask implements Runnable {
    /**
     * Prints every ParticleEffect name, separated by commas, which lists the names Particle.Type
     * accepts through valueOf.
     */
    public static void main(String[] ss) {
        for (ParticleEffect effect : ParticleEffect.values()) {
            System.out.print(effect.name() + ", ");
        }
    }
    /**
     * History of run durations in milliseconds, newest at index 0; push shifts it at most once a
     * minute, so the five entries lie at least a minute apart.
     */
    private long[] samples = new long[5];
    private long last = 0;
    private long current;
    private ScheduledFuture<?> service;
    /**
     * Replaces any running schedule; the first run starts at once and later runs follow every
     * delay seconds.
     */
    public void start(int delay) {
        if (service != null && !service.isCancelled())
            service.cancel(false);
        service = Util.getTask().scheduleAtFixedRate(this, 0, delay, TimeUnit.SECONDS);
    }
    public void shutdown() {
        // Waiting on get makes every beacon finish calling leave for its entities before the
        // schedule is cancelled; looping over a copy keeps the loop independent of whatever leave
        // does to inside.
        Util.sync(() -> {
            BeaconPlusCore.consumeLoadedDatas(data -> {
                Set<LivingEntity> inside = new HashSet<>(data.getInside());
                for (LivingEntity entity : inside) {
                    data.leave(entity);
                }
                data.getInside().clear();
            });
            return null;
        }).get();
        if (service != null && !service.isCancelled()) {
            service.cancel(false);
            service = null;
        }
    }
    /**
     * Only a run that comes a minute or more after the last shift is recorded: it goes to index 0
     * and the older entries move up, dropping the oldest. Because last starts at 0, the first run
     * always records. Between shifts, current only tracks the largest duration seen and is
     * overwritten at the next shift.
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
    /**
     * Returns the array itself, so callers see later shifts.
     */
    public long[] getPerformance() {
        return samples;
    }
    /**
     * Different worlds give Double.MAX_VALUE, which fails every range check. Without height the y
     * difference is ignored: (0,64,0) to (3,70,4) gives 5, and with height it gives about 7.81.
     */
    public static double distance(Location source, Location to, boolean height) {
        if (source.getWorld() != to.getWorld()) return Double.MAX_VALUE;
        double range = 0;
        double x = source.getX() - to.getX();
        double y = source.getY() - to.getY();
        double z = source.getZ() - to.getZ();
        if (height) range += y*y;
        range += x*x + z*z;
        return Math.sqrt(range);
    }
    public void runImmediately() {
        boolean heightRanged = BeaconPlusCore.getLoadedConfig().heightRanged;
        try {
            // Entity lists are cached per world, so World.getEntities runs at most once per world
            // on each run.
            // Chunk snapshots are cached per world, then per chunk.
            ConcurrentHashMap<World, Map<Long, ChunkSnapshot>> states = new ConcurrentHashMap<>();
            ConcurrentHashMap<World, List<Entity>> entityMap = new ConcurrentHashMap<>();
            // Beacons in unloaded chunks are skipped entirely, so their inside sets stay as they
            // were.
            BeaconPlusCore.consumeLoadedDatas((data) -> {
                ChunkData chunkData = data.getChunkData();
                if (!chunkData.isChunkLoaded()) return;
                Set<LivingEntity> inside = data.getInside();
                Set<LivingEntity> outside = ConcurrentHashMap.newKeySet();
                Set<LivingEntity> entering = ConcurrentHashMap.newKeySet();
                double range = BeaconPlusCore.getRangeByPower(data.getPowerValue());
                boolean beamBlocked = BeaconPlusCore.getLoadedConfig().beamThrough && data.isBeamClosed();
                if (!beamBlocked) {
                    for (LivingEntity entity : inside) {
                        Location location = entity.getLocation();
                        if (!entity.isDead() && entity.isValid() && entity.getLocation().getWorld() == data.getWorld()) {
                            // An entity leaves when it is beyond range, below the beacon's lowest
                            // allowed y under disableLowerHeight, or in an unloaded chunk; dead,
                            // invalid or other-world entities leave too.
                            if (distance(data.getLocation(), entity.getLocation(), heightRanged) > range || (BeaconPlusCore.getLoadedConfig().disableLowerHeight && entity.getLocation().getY() < data
                                    .getLowestYPossible()) || beamBlocked || !entity.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                                outside.add(entity);
                            }
                        } else {
                            outside.add(entity);
                        }
                    }
                    for (Player player : data.getWorld().getPlayers()) {
                        Location location = player.getLocation();
                        // Entering needs a strict < range while leaving needs > range, so an
                        // entity exactly at the edge neither enters nor leaves and keeps its
                        // current status.
                        if (!player.isDead() && player.isValid() && distance(data.getLocation(), location, heightRanged) < range
                                && !inside.contains(player) && !outside.contains(player) && (!BeaconPlusCore.getLoadedConfig().disableLowerHeight || player.getLocation().getY() >= data
                                        .getLowestYPossible())
                                && player.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                            entering.add(player);
                        }
                    }
                } else {
                    outside.addAll(inside);
                    entering.clear();
                }
                try {
                    // A failed entity scan is logged, and the events for this beacon still fire.
                    // A closed beam lets nobody enter.
                    for (Entity entity : entityMap.computeIfAbsent(chunkData.getWorld(), World::getEntities)) {
                        Location location = entity.getLocation();
                        if (!beamBlocked && !entity.isDead() && entity.isValid() && entity instanceof LivingEntity && distance(data.getLocation(), location, heightRanged) < range
                                && !inside.contains(entity) && !outside.contains(entity) && (!BeaconPlusCore.getLoadedConfig().disableLowerHeight || entity.getLocation().getY() >= data
                                        .getLowestYPossible())
                                && location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                            // With high filtering, only players, tameable mobs and Creature mobs
                            // may enter; a player already added by the player loop is not added
                            // twice, since entering is a set.
                            if (BeaconPlusCore.getLoadedConfig().highFilteredEntity) {
                                if (entity instanceof Player || entity instanceof Tameable || entity instanceof Creature) {
                                    entering.add((LivingEntity) entity);
                                }
                            } else {
                                entering.add((LivingEntity) entity);
                            }
                        }
                    }
                } catch (Throwable t1) {
                    Debug.error(t1);
                }
                // All beacons in the same world share one snapshot map for this run.
                data.updateStates(states.computeIfAbsent(data.getWorld(), w -> new ConcurrentHashMap<>()));
                // A cancelled event skips its whole batch; the stay, join and leave calls are
                // queued through Util.sync.
                if (!inside.isEmpty() && !BPE.call(new BeaconEffectEvent(data, inside, BeaconEffectEvent.EffectState.GIVE)).isCancelled())
                    Util.sync(() -> {
                        for (LivingEntity entity : inside) {
                            data.stay(entity);
                        }
                    });
                if (!entering.isEmpty() && !BPE.call(new BeaconEffectEvent(data, entering, BeaconEffectEvent.EffectState.ENTER)).isCancelled())
                    Util.sync(() -> {
                        for (LivingEntity entity : entering) {
                            data.join(entity);
                        }
                    });
                if (!outside.isEmpty() && !BPE.call(new BeaconEffectEvent(data, outside, BeaconEffectEvent.EffectState.LEAVE)).isCancelled())
                    Util.sync(() -> {
                        for (LivingEntity entity : outside) {
                            data.leave(entity);
                        }
                    });
                // Leaving entities are removed from inside only after all three events have been
                // fired.
                inside.removeAll(outside);
            });
        } catch (Throwable t) {
            Debug.error(t);
        }
    }
    @Override
    public void run() {
        long timer = System.currentTimeMillis();
        runImmediately();
        push(System.currentTimeMillis() - timer);
    }
}
