/*
 * Drives the /bp command and its beaconplus alias through the harness and checks the messages a
 * player or the console receives. One beacon on an iron base at 40 5 0, placed in setup with its
 * player standing 2.5 blocks from it, is the target of the override tests, which aim at it by
 * setting the player's view angles. Other tests cover the bare command, help, the performance
 * report, debug messages sent to a second player, refusals with their reasons, and a reload that
 * moves a config of an older version aside before writing the current one.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import synolin.beaconplus.objects.BeaconData;

class CommandTest extends ServerHarness {
    /**
     * Shared by every test; each override test teleports the player first, so the order the tests
     * run in does not change where the player looks.
     */
    static CraftPlayer alex;
    static BeaconData data;

    @BeforeAll
    static void startWithBeacon() throws Exception {
        start();
        alex = join("Alex", 40.5, 5, -2.5);
        data = beacon(alex, 40, 5, 0, "IRON_BLOCK");
    }

    @Test
    void baseHelpPerformanceAndCheckAnswer() {
        run("cmd Alex bp");
        // The bare command answers with the coloured prefix, so the expected text is built with
        // the colour codes translated the same way.
        assertEquals(Util.color("&8[&bBeaconPlus&8]&7 ") + "BeaconPlus v1.0.0 by ExampleDev. Type '/bp help' for help.", alex.getMessages().get(alex.getMessages().size() - 1));

        run("cmd Alex beaconplus help");
        List<String> help = messages(alex.getMessages());
        // The override entry must be the last line of the help list.
        assertEquals("/beaconplus override - Override beacon data", help.get(help.size() - 1));

        run("cmd Alex bp performance");
        List<String> profile = messages(alex.getMessages());
        assertTrue(profile.contains("[BeaconPlus] Loaded Datas: " + BeaconPlusCore.getLoadedDatas().size() + " beacons"));
        // Util.enable keeps this count in a system property, and here it must read 1.
        assertTrue(profile.contains("[BeaconPlus] onEnable method invocation times: 1"));
        // Per-world lines are matched by pattern, since their chunk and beacon counts depend on
        // what else is loaded.
        assertTrue(profile.stream().anyMatch(line -> line.matches("\\[BeaconPlus\\] world \\(\\d+ chunks\\): \\d+ beacons loaded\\.")));

        run("cmd Alex bp check");
        assertTrue(messages(alex.getMessages()).contains("- BlockPlaceEvent (+1)"));
    }

    @Test
    void aDebuggerSeesBeaconsPlaced() {
        CraftPlayer dev = join("Dev", -25.5, 5, 0.5);
        // The debug subcommand toggles: this call turns messages on and the same call later turns
        // them off.
        run("cmd Dev bp debug");
        assertEquals("[BeaconPlus] Debug messages turned on.", lastMessage(dev));
        beacon(dev, -25, 5, 5, "IRON_BLOCK");
        // Only the start of the debug line is fixed, since the Location text goes on with more
        // fields.
        assertTrue(messages(dev.getMessages()).stream().anyMatch(line -> line.startsWith("[BPDebug] Beacon Placed at Location{world=world,x=-25.0,y=5.0,z=5.0")));

        run("cmd Dev bp debug");
        assertEquals("[BeaconPlus] Debug messages turned off.", lastMessage(dev));
        // Counting messages before placing another beacon shows that, once debug is off, the
        // placement sends nothing at all.
        int received = dev.getMessages().size();
        run("give Dev BEACON");
        run("place Dev -25 5 -5");
        assertEquals(received, dev.getMessages().size());
    }

    @Test
    void overridesApplyToTheBeaconInSight() {
        // Yaw 0 and pitch 30 point the view down toward the beacon 2.5 blocks ahead, which the
        // override needs as its target.
        run("tp Alex 40.5 5 -2.5 0 30");
        run("cmd Alex bp override power 42");
        assertEquals("[BeaconPlus] Power data overriden", lastMessage(alex));
        assertEquals(42, data.getPowerValue());
        run("cmd Alex bp override power off");
        // Turning the override off brings back the 9 the iron base gives.
        assertEquals(9, data.getPowerValue());

        run("cmd Alex bp override closed true");
        // The beam state is awaited rather than asserted, as the test does not expect it to change
        // within the command itself.
        await("the closed beam", data::isBeamClosed);
        run("cmd Alex bp override closed off");
        await("the open beam", () -> !data.isBeamClosed());
        assertEquals("[BeaconPlus] No longer overriding closed data", lastMessage(alex));
    }

    @Test
    void overridesAreRefusedWithAReason() {
        run("tp Alex 40.5 5 -2.5 0 30");
        run("cmd Alex bp override power many");
        assertEquals("[BeaconPlus] You must input a number!", lastMessage(alex));
        run("cmd Alex bp override power");
        assertEquals("[BeaconPlus] Usage: /bp override power <off|powerValue>", lastMessage(alex));
        run("cmd Alex bp override closed");
        assertEquals("[BeaconPlus] Usage: /bp override closed <off|true|false>", lastMessage(alex));
        run("cmd Alex bp override");
        assertEquals("[BeaconPlus] Usage: /bp override <power|closed> <off|value>", lastMessage(alex));
        // The console has no line of sight, so it is refused before any argument is checked.
        run("cmd console bp override power 3");
        List<String> console = messages(server.getConsoleSender().getMessages());
        assertEquals("[BeaconPlus] You must be a player to do this!", console.get(console.size() - 1));

        // Yaw 180 and pitch -30 face away and upward, so no beacon is in sight and the power must
        // stay 9.
        run("tp Alex 40.5 5 -2.5 180 -30");
        run("cmd Alex bp override power 3");
        assertEquals("[BeaconPlus] You must look at a beacon!", lastMessage(alex));
        assertEquals(9, data.getPowerValue());
    }

    @Test
    void reloadKeepsAConfigOfAnotherVersionAside() throws Exception {
        // Writing an older Configuration Version into the saved config makes the reload see it as
        // another version's file.
        File config = new File(root, "plugins/BeaconPlus/config.yml");
        YamlConfiguration old = YamlConfiguration.loadConfiguration(config);
        old.set("Configuration Version", "0.9");
        old.save(config);

        run("cmd Alex bp reload");
        List<String> received = messages(alex.getMessages());
        // Reloading and Reloaded must be the last two messages, in that order.
        assertEquals("[BeaconPlus] Reloading...", received.get(received.size() - 2));
        assertEquals("[BeaconPlus] Reloaded.", received.get(received.size() - 1));
        // The old file is kept beside the new one as config-0.9.yml, and the new config.yml holds
        // 1.0 with no trace of 0.9 left in its text.
        assertEquals("0.9", YamlConfiguration.loadConfiguration(new File(root, "plugins/BeaconPlus/config-0.9.yml")).getString("Configuration Version"));
        assertEquals("1.0", YamlConfiguration.loadConfiguration(config).getString("Configuration Version"));
        assertFalse(new String(Files.readAllBytes(config.toPath())).contains("0.9"));
        // The config held in memory after the reload reads the same version as the file.
        assertEquals("1.0", BeaconPlusCore.getConfig().getString("Configuration Version"));
    }
}
