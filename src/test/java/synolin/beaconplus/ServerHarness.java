/*
 * Gives each test class one server in this JVM, kept in the static server and root fields that
 * subclasses fill from their @BeforeAll with start or startIn and that stop shuts in @AfterAll.
 * Every action, from joining and clicking to waiting, goes to the server as one text line through
 * run, and await polls for results that land later. The other helpers read the open beacon menu,
 * item names, lore and chat without colour codes, so tests compare plain text.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterAll;

import synolin.beaconplus.gui.PluginGUI;
import synolin.beaconplus.objects.BeaconData;

/**
 * Starts the stand-in server in this JVM with the plugin loaded from its plugin.yml, and drives it
 * through console actions, as a player or the console would.
 */
abstract class ServerHarness {
    static CraftServer server;
    static File root;

    /** Starts with the default files; each "path=value" setting is written into config.yml first. */
    static void start(String... settings) throws Exception {
        root = Files.createTempDirectory("beaconplus").toFile();
        if (settings.length > 0) {
            // Overrides go onto the default config.yml from the plugin's jar and are saved where
            // the plugin reads its config; without settings nothing is written and the plugin
            // makes its own defaults.
            YamlConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(BeaconPlus.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
            for (String setting : settings) {
                String[] pair = setting.split("=", 2);
                // Values are typed by their text: "true" or "false" become a Boolean, an
                // optionally signed whole number an Integer, anything else a String; split with
                // limit 2 keeps any later "=" in the value.
                config.set(pair[0], pair[1].matches("true|false") ? (Object) Boolean.valueOf(pair[1]) : pair[1].matches("-?\\d+") ? (Object) Integer.valueOf(pair[1]) : pair[1]);
            }
            config.save(new File(root, "plugins/BeaconPlus/config.yml"));
        }
        startIn(root);
    }

    static void startIn(File folder) throws Exception {
        root = folder;
        // bStats reads plugins/bStats/config.yml, so writing enabled: false before the start keeps
        // its metrics off.
        File bStats = new File(root, "plugins/bStats/config.yml");
        bStats.getParentFile().mkdirs();
        Files.write(bStats.toPath(), "enabled: false\nserverUuid: test\n".getBytes(StandardCharsets.UTF_8));
        server = new CraftServer(root);
        // Loads the plugin from wherever BeaconPlus.class came from, the classes folder or jar on
        // the test class path.
        server.start(new File(BeaconPlus.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        // Enabling counts as done once more than two handlers are registered for the plugin;
        // polled, as they may come in after start returns.
        await("the listeners", () -> HandlerList.getRegisteredListeners(BeaconPlus.getPlugin()).size() > 2);
    }

    @AfterAll
    static void stop() {
        if (server != null) run("stop");
    }

    static String run(String line) {
        return server.perform(line);
    }

    static void await(String what, BooleanSupplier condition) {
        // Checks every 50 ms for up to 10 seconds, then fails the test naming what was awaited; an
        // interrupt ends the wait with an unchecked exception.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static World world() {
        return Bukkit.getWorlds().get(0);
    }

    static CraftPlayer join(String name, double x, double y, double z) {
        run("join " + name + " " + x + " " + y + " " + z);
        return server.player(name);
    }

    /** Lays a 3x3 layer of the block under the spot and has the player place a beacon there. */
    static BeaconData beacon(CraftPlayer player, int x, int y, int z, String layer) {
        // For x -30, y 5, z 0 this fills -31 4 -1 to -29 4 1, the 3x3 right under the beacon.
        run("fill " + (x - 1) + " " + (y - 1) + " " + (z - 1) + " " + (x + 1) + " " + (y - 1) + " " + (z + 1) + " " + layer);
        run("give " + player.getName() + " BEACON");
        run("place " + player.getName() + " " + x + " " + y + " " + z);
        BeaconData data = BeaconPlusCore.getData(new Location(world(), x, y, z), false);
        // Returns only once the plugin has counted some power for the new beacon.
        await("the beacon's power", () -> data.getPowerValue() > 0);
        return data;
    }

    static void setLevel(BeaconData data, String effect, int level) throws Exception {
        server.call(() -> {
            // increaseLevel adds an amount, so the amount is the target minus the current level:
            // from 0 to 1 it adds 1.
            data.increaseLevel(effect, level - data.getLevel(effect));
            return null;
        });
    }

    /** Right-clicks the beacon and waits for the transition to end in its menu. */
    static Inventory openMenu(CraftPlayer player, int x, int y, int z) {
        run("rightclick " + player.getName() + " " + x + " " + y + " " + z);
        await("the beacon menu", () -> menu(player) != null);
        return menu(player);
    }

    /** The beacon menu the player has open, or null. */
    static Inventory menu(CraftPlayer player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        // The transition screen is a PluginGUI too, but with no owning data, so it gives null
        // here.
        return top.getHolder() instanceof PluginGUI && ((PluginGUI) top.getHolder()).getOwningData() != null ? top : null;
    }

    static String name(Inventory inventory, int slot) {
        return CraftServer.stripColor(inventory.getItem(slot).getItemMeta().getDisplayName());
    }

    static String lore(Inventory inventory, int slot) {
        return CraftServer.stripColor(String.join("|", inventory.getItem(slot).getItemMeta().getLore()));
    }

    static List<String> messages(List<String> received) {
        return received.stream().map(CraftServer::stripColor).collect(Collectors.toList());
    }

    static String lastMessage(CraftPlayer player) {
        List<String> received = messages(player.getMessages());
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }
}
