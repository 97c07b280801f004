/*
 * Starts one server on a world folder that already holds a saved beacon, then checks what enabling
 * the plugin leaves behind: its default files, the eleven registered effects, that beacon read
 * back with its level, one configured listener per event, how those listeners treat an event
 * another plugin cancelled, and a debug log that matches the console. startWithSavedBeacon must
 * run first, since it fills the root and server fields shared through ServerHarness. All four
 * tests share that one server, so players and beacons made in one stay for the others.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;

class EnableTest extends ServerHarness {
    @BeforeAll
    static void startWithSavedBeacon() throws Exception {
        // A beacon saved in a spawn chunk, which is loaded before the plugin enables.
        root = Files.createTempDirectory("beaconplus").toFile();
        File file = new File(root, "world/beaconplus-data/data_1.1.dat");
        file.getParentFile().mkdirs();
        // DataOutputStream writes each int as four big-endian bytes and writeUTF as a two-byte
        // length followed by modified UTF-8, so the order of these writes is the layout the plugin
        // reads back.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(1);
            out.writeInt(1);
            // The 2 written after "speed" is read back as that effect's level, and the last three
            // ints as the block position 20, 5, 20; the first test asserts both.
            out.writeUTF("speed");
            out.writeInt(2);
            out.writeInt(0);
            out.writeInt(20);
            out.writeInt(5);
            out.writeInt(20);
        }
        // startIn keeps this folder as root; start would make a new, empty temp folder and the
        // saved file would not be found.
        startIn(root);
    }

    @Test
    void enablingWritesTheDefaultsLoadsEveryEffectAndTheLoadedChunks() {
        for (String name : new String[] {"config.yml", "lang.yml", "guis.yml", "items.yml", "effects.yml"}) {
            assertTrue(new File(root, "plugins/BeaconPlus/" + name).isFile(), name);
        }
        // Sorting makes the check independent of registration order, and comparing the whole list
        // also fails on an extra or a missing effect.
        List<String> effects = BeaconPlusCore.getRegisteredEffects().stream().map(BeaconEffect::name).sorted().collect(Collectors.toList());
        assertEquals("[boost, crops, experience, fly, furnace, haste, regeneration, spawner, speed, strength, stupid_ai]", effects.toString());
        assertTrue(messages(server.getConsoleSender().getMessages()).stream().noneMatch(line -> line.contains("Failed to load")));

        BeaconData saved = BeaconPlusCore.getLoadedDatas().iterator().next();
        assertEquals("20,5,20", saved.getLocation().getBlockX() + "," + saved.getLocation().getBlockY() + "," + saved.getLocation().getBlockZ());
        assertEquals(2, saved.getLevel("speed"));
    }

    @Test
    void everyEventGetsOneConfiguredListener() {
        run("cmd console bp check");
        List<String> lines = messages(server.getConsoleSender().getMessages());
        for (String event : new String[] {"ChunkLoadEvent", "ChunkUnloadEvent", "PlayerQuitEvent", "PlayerInteractEvent", "SpawnerSpawnEvent", "PlayerExpChangeEvent",
                "FurnaceSmeltEvent", "FurnaceBurnEvent", "BlockPlaceEvent", "BlockBreakEvent", "EntityTargetLivingEntityEvent", "EntityDamageEvent"}) {
            // Each event must appear with (+1), so a listener registered twice or not at all fails
            // here.
            assertTrue(lines.contains("- " + event + " (+1)"), event);
        }
        assertTrue(lines.contains("- synolin.beaconplus.gui.GUIListener (+2)"));
        assertTrue(Bukkit.getPluginManager().isPluginEnabled("BeaconPlus"));
    }

    @Test
    void theConfiguredListenersComeAfterAndSkipWhatOthersCancelled() {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void interact(PlayerInteractEvent event) {
                // Cancels only Kay's interactions; registered under Vault so the cancelling
                // listener belongs to another plugin.
                event.setCancelled(event.getPlayer().getName().equals("Kay"));
            }
        }, Bukkit.getPluginManager().getPlugin("Vault"));
        CraftPlayer kay = join("Kay", -20.5, 5, -20.5);
        beacon(kay, -20, 5, -18, "IRON_BLOCK");
        run("rightclick Kay -20 5 -18");
        run("wait 15");
        // No menu after the wait means the plugin's listener did not act on the event the other
        // plugin had cancelled.
        assertNull(menu(kay));
    }

    @Test
    void theDebugLogHoldsWhatThePluginLogged() throws Exception {
        List<String> logged = Files.readAllLines(new File(root, "plugins/BeaconPlus/debug.log").toPath());
        assertTrue(!logged.isEmpty());
        List<String> console = messages(server.getConsoleSender().getMessages());
        // Every logged line must also have reached the console with the plugin's prefix.
        for (String line : logged) assertTrue(console.contains("[BeaconPlus] " + line), line);
    }
}
