/*
 * Holds the beacons of one chunk, identified by its world and chunk coordinates, in a concurrent
 * set shared across threads. The getBeaconData lookups match a beacon by its block coordinates and
 * add a new BeaconData on a miss, unless create is false. destroy takes a beacon out of the set
 * and hands each entity's leave call to Util.sync. read and write persist the set as a count
 * followed by one record per beacon, so read needs a stream laid out the way write produced it.
 */
package synolin.beaconplus.objects;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Beacon;
import org.bukkit.entity.LivingEntity;

import synolin.beaconplus.Util;
import synolin.beaconplus.streams.ChunkStreams;

public class ChunkData {
    private int x, z;
    private World world;
    private Set<BeaconData> beacons = ConcurrentHashMap.newKeySet();
    private ChunkStreams holder;
    public ChunkData(ChunkStreams holder, Chunk chunk) {
        this.x = chunk.getX();
        this.z = chunk.getZ();
        this.world = chunk.getWorld();
        this.holder = holder;
    }
    public ChunkData(ChunkStreams holder, World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.holder = holder;
    }
    /**
     * The beacon leaves the set first, so later lookups no longer find it. Each entity is captured
     * by its lambda before the inside set is cleared, so clearing does not affect the leave calls
     * already handed to Util.sync.
     */
    public void destroy(BeaconData beacon) {
        beacons.remove(beacon);
        for (LivingEntity entity : beacon.getInside()) {
            Util.sync(() -> {
                beacon.leave(entity);
            });
        }
        beacon.getInside().clear();
        beacon.destroy();
    }
    public Set<BeaconData> getBeacons() {
        return beacons;
    }
    public ChunkStreams getHolder() {
        return holder;
    }
    public BeaconData getBeaconData(Beacon beacon) {
        for (BeaconData data : beacons) {
            // toVector keeps only x, y and z, so the match ignores the world and the facing of
            // both locations.
            if (data.getLocation().toVector().equals(beacon.getLocation().toVector())) {
                return data;
            }
        }
        // On a miss a new entry is created and stored, so this overload never returns null.
        BeaconData b = new BeaconData(this, beacon.getLocation());
        beacons.add(b);
        return b;
    }
    public BeaconData getBeaconData(Beacon beacon, boolean create) {
        for (BeaconData data : beacons) {
            if (data.getLocation().toVector().equals(beacon.getLocation().toVector())) {
                return data;
            }
        }
        // With create false, a miss returns null and leaves the set unchanged.
        if (!create) return null;
        BeaconData b = new BeaconData(this, beacon.getLocation());
        beacons.add(b);
        return b;
    }
    public BeaconData getBeaconData(Location beacon, boolean create) {
        for (BeaconData data : beacons) {
            if (data.getLocation().toVector().equals(beacon.toVector())) {
                return data;
            }
        }
        if (!create) return null;
        BeaconData b = new BeaconData(this, beacon);
        beacons.add(b);
        return b;
    }
    public boolean isChunkOwner(Chunk chunk) {
        // The world is compared by reference, not by name.
        if (chunk.getX() == x && chunk.getZ() == z && chunk.getWorld() == world) {
            return true;
        }
        return false;
    }
    public int getX() {
        return x;
    }
    public int getZ() {
        return z;
    }
    public boolean isChunkLoaded() {
        // Only asks the world whether the chunk is loaded; it does not load it.
        return world.isChunkLoaded(x, z);
    }
    public World getWorld() {
        return world;
    }
    public void read(DataInputStream stream) throws IOException {
        // The count comes first, then each record is read into a fresh BeaconData bound to this
        // chunk and added to the set.
        int total = stream.readInt();
        for (int i = 0; i < total; i++) {
            BeaconData b = new BeaconData(this);
            b.read(this, stream);
            beacons.add(b);
        }
    }
    public void write(DataOutputStream stream) {
        try {
            // A copy, so the count matches the records even while other threads add or remove.
            List<BeaconData> copy = new ArrayList<>(beacons);
            stream.writeInt(copy.size());
            for (BeaconData data : copy) {
                data.write(stream);
            }
        } catch (Throwable t) {
            // An IOException from the stream surfaces as itself, even though this method declares
            // no checked exception.
            throw rethrow(t);
        }
    }

    // rethrows the original throwable unwrapped, even if it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
