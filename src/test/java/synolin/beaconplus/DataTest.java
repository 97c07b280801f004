/*
 * Follows beacon data through the beacon's item and through per-chunk data files, with the tests
 * run in a fixed order because the last one stops the server. Breaking a beacon leaves air,
 * removes its data and drops an item whose lore lists power and effects and whose stored data
 * restores levels and deactivation wherever it is placed again. Unloading a chunk writes its
 * beacons under world/beaconplus-data, loading reads them back, an unreadable file is left
 * untouched and blocks placing in its chunk, and stopping the server saves what is still loaded.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.streams.WorldStreams;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DataTest extends ServerHarness {
    static CraftPlayer ida;

    @BeforeAll
    static void startServer() throws Exception {
        start();
        ida = join("Ida", 2.5, 5, 2.5);
    }

    @Test
    @Order(1)
    void aBrokenBeaconsItemCarriesItsEffectsToWhereItIsPlaced() throws Exception {
        BeaconData data = beacon(ida, 0, 5, 0, "IRON_BLOCK");
        setLevel(data, "speed", 2);
        setLevel(data, "haste", 1);
        data.setDeactivated("haste", true);

        // The break event is reported cancelled, yet the test expects the block gone and its data
        // removed.
        assertEquals("BlockBreakEvent cancelled=true", run("break Ida 0 5 0"));
        assertTrue(run("show 0 5 0").endsWith("AIR}"));
        assertNull(BeaconPlusCore.getData(new Location(world(), 0, 5, 0), false));
        run("pickup Ida");
        String lore = lore(ida.getInventory(), 0);
        // Lore lines are joined with | here; power comes first, then one line per effect with its
        // level as a Roman numeral.
        assertTrue(lore.startsWith("Power: 9|Effects:|"), lore);
        assertTrue(lore.contains("|- Speed II"), lore);
        // A deactivated effect keeps its line, marked as such.
        assertTrue(lore.contains("|- Haste I (deactivated)"), lore);

        // Placing the item at a new spot must rebuild the data with the same levels and
        // deactivated flag.
        run("place Ida 10 5 10");
        BeaconData placed = BeaconPlusCore.getData(new Location(world(), 10, 5, 10), false);
        assertEquals(2, placed.getLevel("speed"));
        assertEquals(1, placed.getLevel("haste"));
        assertTrue(placed.isDeactivated("haste"));

        // A level above 127 gives bytes that a text charset would change.
        setLevel(placed, "speed", 200);
        run("tp Ida 10.5 5 12.5");
        run("break Ida 10 5 10");
        run("pickup Ida");
        run("place Ida 14 5 10");
        BeaconData back = BeaconPlusCore.getData(new Location(world(), 14, 5, 10), false);
        // Level 200 and the deactivated flag both survive a second break and place.
        assertEquals(200, back.getLevel("speed"));
        assertTrue(back.isDeactivated("haste"));
    }

    @Test
    @Order(2)
    void aChunksBeaconsAreSavedOnUnloadAndReadOnLoad() throws Exception {
        BeaconData data = beacon(ida, -20, 5, -20, "IRON_BLOCK");
        setLevel(data, "fly", 2);
        // Block -20 lies in chunk -2 on both axes (-20 >> 4 = -2), and the file is named after
        // those chunk coordinates.
        File file = new File(root, "world/beaconplus-data/data_-2.-2.dat");
        // No file exists before the unload, so the file found below was written by it.
        assertFalse(file.exists());

        run("unload -2 -2");
        // Awaited, since the write need not finish within the unload command.
        await("the saved chunk", file::exists);
        assertFalse(BeaconPlusCore.getLoadedDatas().contains(data));
        run("cmd Ida bp performance");
        // Only the beacon left at 14 5 10 by the first test remains loaded, in chunk 0 0.
        assertTrue(messages(ida.getMessages()).contains("[BeaconPlus] world (1 chunks): 1 beacons loaded."));

        run("load -2 -2");
        // The reloaded data is a new object, so it is found by its x of -20 rather than by
        // identity.
        BeaconData loaded = BeaconPlusCore.getLoadedDatas().stream().filter(d -> d.getLocation().getBlockX() == -20).findFirst().get();
        assertEquals(2, loaded.getLevel("fly"));

        // A file that can't be read is left as it is, and no beacon is placed on it.
        File broken = new File(root, "world/beaconplus-data/data_1.1.dat");
        // Bytes the reader can't parse as beacon data, for chunk 1 1 where 20 5 20 lies (20 >> 4 =
        // 1).
        Files.write(broken.toPath(), new byte[] {0, 0, 0, 1});
        run("give Ida BEACON");
        // Placing in that chunk is refused while its file can't be read.
        assertEquals("BlockPlaceEvent cancelled=true", run("place Ida 20 5 20"));
        run("unload 1 1");
        // Waits for a no-op task on the stream executor before the bytes are compared, giving the
        // unload's queued work its turn.
        WorldStreams.EXECUTOR.submit(() -> null).get();
        assertArrayEquals(new byte[] {0, 0, 0, 1}, Files.readAllBytes(broken.toPath()));
    }

    @Test
    @Order(3)
    void everythingLoadedIsSavedOnStop() throws Exception {
        BeaconData data = beacon(ida, 20, 5, -20, "IRON_BLOCK");
        setLevel(data, "crops", 2);
        run("stop");
        server = null;
        // 20 -20 lies in chunk 1 -2; the file must read as two ints equal to 1, then the effect
        // name and its level 2.
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(root, "world/beaconplus-data/data_1.-2.dat")))) {
            assertEquals(1, in.readInt());
            assertEquals(1, in.readInt());
            assertEquals("crops", in.readUTF());
            assertEquals(2, in.readInt());
        }
    }
}
