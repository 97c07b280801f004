/*
 * Checks the plugin's update check against a local HTTP server that counts each request and
 * answers with the version held in latest. The tests run in order on one server: the first moves
 * latest from newer to the same to older, re-enabling the plugin each time and expecting one
 * request and one console message per enable; the second turns checks off in config.yml and
 * expects no request after a re-enable.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

/** The update check asks a local HTTP server that answers the latest version. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateCheckTest extends ServerHarness {
    static HttpServer http;
    static volatile String latest = "9.9.9";
    static final AtomicInteger requests = new AtomicInteger();

    @BeforeAll
    static void startWithLocalUpdates() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the chosen one is read
        // back for the URL.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = latest.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        // Set before start, so the check made by the first enable already comes here.
        BeaconPlus.baseURL = "http://localhost:" + http.getAddress().getPort() + "/update?resource=%s";
        start();
    }

    @AfterAll
    static void stopHttp() {
        http.stop(0);
    }

    /** The plugin's own message of that index, as it stands. */
    static String message(int index) throws Exception {
        Field field = BeaconPlus.class.getDeclaredField("messages");
        field.setAccessible(true);
        // messages is one string holding every message separated by "%"; this test reads index 0
        // for a newer version, 4 for the same and 5 for an older one.
        return ((String) field.get(null)).split("%")[index];
    }

    static long logged(String line) {
        // Counts exact matches, so a message logged twice is caught.
        return messages(server.getConsoleSender().getMessages()).stream().filter(line::equals).count();
    }

    /** Disables and enables the plugin, as /reload would. */
    static void reenable() throws Exception {
        PluginManager manager = Bukkit.getPluginManager();
        Plugin plugin = manager.getPlugin("BeaconPlus");
        server.call(() -> {
            manager.disablePlugin(plugin);
            // Disable then enable in one server call, so the plugin runs its start-up, update
            // check included, once more.
            manager.enablePlugin(plugin);
            return null;
        });
    }

    @Test
    @Order(1)
    void newerSameAndOlderVersionsEachLogTheirOwnMessageOnce() throws Exception {
        CraftPlayer op = join("Op", 0.5, 5, 0.5);
        run("op Op");
        CraftPlayer guest = join("Guest", 0.5, 5, 0.5);
        await("the first check", () -> requests.get() == 1);
        String newer = message(0) + " - Current: 1.0.0; Latest: 9.9.9";
        await("the newer version's notice", () -> logged(newer) == 1);
        // The notice goes to the operator and names the installed version 1.0.0; the player who is
        // not an operator gets no message.
        assertEquals(newer, lastMessage(op));
        assertEquals(null, lastMessage(guest));

        String same = "[BeaconPlus] " + message(4);
        latest = "1.0.0";
        reenable();
        await("the same version's message", () -> logged(same) == 1);

        String older = "[BeaconPlus] " + message(5);
        latest = "0.9.10";
        reenable();
        await("the older version's message", () -> logged(older) == 1);
        run("wait 20");
        assertEquals(1, logged(newer));
        assertEquals(1, logged(same));
        assertEquals(1, logged(older));
        // Three enables, three requests: none is repeated during the wait.
        assertEquals(3, requests.get());
    }

    @Test
    @Order(2)
    void noRequestIsMadeWhenChecksAreOff() throws Exception {
        File config = new File(root, "plugins/BeaconPlus/config.yml");
        YamlConfiguration settings = YamlConfiguration.loadConfiguration(config);
        settings.set("Check For Update", false);
        settings.save(config);
        int before = requests.get();
        // The edited config.yml is read on the re-enable, and the wait gives any request time to
        // arrive.
        reenable();
        run("wait 40");
        assertEquals(before, requests.get());
    }
}
