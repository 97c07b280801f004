/*
 * Measures the power a beacon's base gives by scanning square layers under it and summing
 * per-material values from the "Block Powers" section. Layer y, for y from 1 to the height limit,
 * lies y blocks below the beacon and spans (2y+1)² blocks. While the static ASYNC flag is true,
 * blocks are read from chunk snapshots on the calling thread. When both snapshot reads fail, the
 * flag flips, and later calls scan live blocks through Util.sync unless the config forbids it.
 * Scanning stops at the first rejected layer, and the beacon's lowest reachable Y is lowered by
 * one for each accepted layer.
 */
package synolin.beaconplus.objects;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;

import synolin.beaconplus.BeaconPlusCore;
import synolin.beaconplus.Debug;
import synolin.beaconplus.Util;
import com.cryptomorin.xseries.XMaterial;

public class DefaultBeaconPowerCalculator implements BeaconPowerCalculator {

    /**
     * Reflective handle to the numeric block-id lookup. It stays null when the server API lacks
     * that method, and the legacy branch below then fails into UnsupportedOperationException.
     */
    private static Method getBlockTypeId;
    static {
        try {
            getBlockTypeId = ChunkSnapshot.class.getMethod("getBlockTypeId", int.class, int.class, int.class);
        } catch (Throwable t) {}
    }
    private ConfigurationSection calc;
    private int maxHeightCheck;
    private Map<Material, Integer> powers = new HashMap<>();
    private boolean mustBePerfect;
    public DefaultBeaconPowerCalculator(ConfigurationSection calc) {
        this.calc = calc;
        // getInt returns 0 when the key is absent, and then no layer is scanned and calculate
        // returns an empty map.
        maxHeightCheck = this.calc.getInt("Maximum Height Check");
        mustBePerfect = this.calc.getBoolean("Must Be Perfect");
        // Each key is taken as an XMaterial name. A name that does not parse is logged and
        // skipped, so the other entries still load.
        for (String s : calc.getConfigurationSection("Block Powers").getKeys(false)) {
            try {
                powers.put(XMaterial.valueOf(s).parseMaterial(), calc.getInt("Block Powers." + s));
            } catch (Throwable t) {
                Debug.log("Failed to load Block Powers: " + s + " (unknown item?)");
            }
        }
        
    }
    /**
     * Returns the fallback when the block's chunk is not loaded. Snapshots are cached in the map
     * by chunk key, so one scan takes at most one snapshot per chunk. Coordinates are masked to
     * the chunk, so x = -3 lies in chunk -3 >> 4 = -1 at offset -3 & 15 = 13.
     */
    public static Material getBlockAsync(Map<Long, ChunkSnapshot> map, Location loc, Material fallback) {
        Chunk chunk;
        // Locking on the world makes the loaded check and getChunk one step among callers that
        // lock the same world object.
        synchronized (loc.getWorld()) {
            if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) return fallback;
            chunk = loc.getChunk();
        }
        try {
            Material m = map.computeIfAbsent(Util.getXY(chunk.getX(), chunk.getZ()), (l) -> chunk.getChunkSnapshot()).getBlockType(loc.getBlockX() & 15, loc.getBlockY() & 255, loc.getBlockZ() & 15);
            // A success clears both failure reasons, so the flags always describe the latest call.
            ASYNC = true;
            SYNC_REASON_1 = null;
            SYNC_REASON_2 = null;
            return m;
        } catch (Throwable t) {
            ASYNC = false;
            SYNC_REASON_1 = t.toString();
            // fall back to the legacy numeric block id lookup
            try {
                ChunkSnapshot snapshot = map.computeIfAbsent(Util.getXY(chunk.getX(), chunk.getZ()), (l) -> chunk.getChunkSnapshot());
                // The numeric id is matched with data value 0. When no material matches, or the
                // match has no Material on this server, the fallback is returned.
                Optional<XMaterial> type = XMaterial.matchXMaterial((int) getBlockTypeId.invoke(snapshot, loc.getBlockX() & 15, loc.getBlockY() & 255, loc.getBlockZ() & 15), (byte)0);
                ASYNC = true;
                SYNC_REASON_1 = null;
                SYNC_REASON_2 = null;
                if (!type.isPresent()) return fallback;
                Material mat = type.get().parseMaterial();
                if (mat == null) return fallback;
                return mat;
            } catch (Throwable ex) {
                ASYNC = false;
                SYNC_REASON_2 = ex.toString();
                // When both reads fail, this exception reaches calculate, which then switches
                // every later call to the synchronous path.
                throw new UnsupportedOperationException();
            }
        }
        
    }
    
    /**
     * Blocks in unloaded chunks read as AIR, so they score like air does in "Block Powers".
     */
    private final Material defaultMaterial = XMaterial.AIR.parseMaterial();
    @Override
    public Map<Material, Integer> calculate(BeaconData data) {
        Location origin = data.getLocation();
        Map<Material, Integer> map = new HashMap<>();
        if (ASYNC) {
            Map<Long, ChunkSnapshot> snapshots = new ConcurrentHashMap<>();
            try {
                int lastY = origin.getBlockY();
                // Depth and radius grow together: y = 1 scans 3×3 blocks, y = 2 scans 5×5 and y =
                // 3 scans 7×7.
                for (int y = 1; y <= maxHeightCheck; y++) {
                    Map<Material, Integer> layer = new HashMap<>();
                    boolean status = false;
                    int ok = 0;
                    for (int x = -y; x <= y && !status; x++)
                        for (int z = -y; z <= y && !status; z++) {
                            Material type = getBlockAsync(snapshots, origin.clone().add(x, -y, z), defaultMaterial);
                            if (type != null) {
                                // An unlisted material (-1) is only logged: it neither counts nor
                                // breaks a perfect layer. An explicit 0 breaks the layer when
                                // mustBePerfect is set, and a positive power adds to the layer.
                                int p = powers.getOrDefault(type, -1);
                                if (p < 0) {
                                    Debug.bc("Unidentified power for block " + type.name());
                                } else if (p > 0) {
                                    layer.put(type, layer.getOrDefault(type, 0) + p);
                                    ok ++;
                                } else {
                                    if (mustBePerfect) status = true;
                                }
                            } else if (mustBePerfect) status = true;
                        }
                    // A layer is rejected when it broke perfection or had no powered block. Its
                    // totals are then dropped, and the layers below it are never read.
                    if (status || ok <= 0) {
                        break;
                    }
                    // Merges the layer into the running totals. A material worth 1 filling layers
                    // 1 and 2 gives 9 + 25 = 34.
                    for (Map.Entry<Material, Integer> entry : layer.entrySet()) {
                        Integer i = map.remove(entry.getKey());
                        Integer total = entry.getValue();
                        if (i != null) {
                            total += i;
                        }
                        map.put(entry.getKey(), total);
                    }
                    lastY--;
                }
                // With the beacon at Y 64 and two accepted layers, this records 62.
                data.setLowestYPossible(lastY);
            } catch (IllegalArgumentException e) {
                // Returns the totals gathered so far without updating the lowest Y.
                return map;
            } catch (UnsupportedOperationException t) {
                // This call still returns its partial totals without updating the lowest Y. Only
                // later calls take the synchronous branch.
                ASYNC = false;
            }
        } else {
            // When this setting is true, the synchronous path is skipped and the map stays empty.
            if (!BeaconPlusCore.getConfig().getBoolean("Calculator.Prevent Synchronously Run")) {
                // The scan runs through Util.sync, and get() makes this thread wait for its result
                // before the map is returned.
                Util.sync(() -> {
                    int lastY = origin.getBlockY();
                    for (int y = 1; y <= maxHeightCheck; y++) {
                        Map<Material, Integer> layer = new HashMap<>();
                        boolean status = false;
                        for (int x = -y; x <= y && !status; x++)
                            for (int z = -y; z <= y && !status; z++) {
                                Block block = origin.clone().add(x, -y, z).getBlock();
                                if (block != null) {
                                    // Unlike the snapshot path, unlisted materials default to 0
                                    // here, and nothing counts powered blocks, so a layer without
                                    // powered blocks still passes when mustBePerfect is off.
                                    int p = powers.getOrDefault(block.getType(), 0);
                                    if (p > 0) {
                                        layer.put(block.getType(), layer.getOrDefault(block.getType(), 0) + p);
                                    } else {
                                        if (mustBePerfect) status = true;
                                    }
                                } else if (mustBePerfect) status = true;
                            }
                        if (status) {
                            break;
                        }
                        for (Map.Entry<Material, Integer> entry : layer.entrySet()) {
                            Integer i = map.remove(entry.getKey());
                            Integer total = entry.getValue();
                            if (i != null) {
                                total += i;
                            }
                            map.put(entry.getKey(), total);
                        }
                        lastY--;
                    }
                    data.setLowestYPossible(lastY);
                    return null;
                }).get();
            }
        }
        return map;
    }
    /**
     * Shared by all instances and threads. calculate picks its path from this flag, and
     * getBlockAsync sets it after every snapshot read.
     */
    public static boolean ASYNC = true;
    /**
     * Text of the last snapshot-read failure and of the legacy-lookup failure; both are null after
     * a successful read.
     */
    public static String SYNC_REASON_1;
    public static String SYNC_REASON_2;

    @Override
    public int getPower(Block block) {
        // The material's entry under "Block Powers", 0 when it has none.
        return calc.getInt("Block Powers." + block.getType().name());
    }
    
}
