/*
 * Exercises the plugin's public API and its two beacon events as an outside plugin would, on one
 * server started once for the class with a beacon on an iron base at 0 5 0. A listener registered
 * in setup cancels effect entries or block effects whenever the matching static flag is set, so
 * each test switches those flags on and off around the actions it checks. The first test plugs in
 * its own effect, economy and power calculator and follows an upgrade paid through that economy;
 * the second shows that a cancelled event withholds potion and crop effects until its flag is
 * cleared.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Beacon;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import synolin.beaconplus.economy.EconomyService;
import synolin.beaconplus.economy.formatter.SimpleEconomyFormatter;
import synolin.beaconplus.events.BeaconBlockEffectEvent;
import synolin.beaconplus.events.BeaconEffectEvent;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;
import synolin.beaconplus.objects.BeaconPowerCalculator;

/** Another plugin's use of the API and of the beacon events. */
class ApiTest extends ServerHarness {
    /**
     * Volatile so that a write from the test thread is seen by the listener; both start false, so
     * nothing is cancelled unless a test asks.
     */
    static volatile boolean cancelEffects, cancelBlocks;
    /**
     * Placed once in setup and shared, so levels one test sets stay on the beacon for the other.
     */
    static BeaconData data;

    @BeforeAll
    static void startWithListener() throws Exception {
        start();
        data = beacon(join("Owner", 0.5, 5, -8.5), 0, 5, 0, "IRON_BLOCK");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void effect(BeaconEffectEvent event) {
                // Only entries are cancelled, so leave and stay events still pass while the flag
                // is on.
                event.setCancelled(cancelEffects && event.getState() == BeaconEffectEvent.EffectState.ENTER);
            }

            @EventHandler
            public void block(BeaconBlockEffectEvent event) {
                // Every block effect is cancelled while the flag is set, with no check of the
                // event's state.
                event.setCancelled(cancelBlocks);
            }
        }, BeaconPlus.getPlugin());
    }

    @Test
    void anotherPluginsEffectEconomyAndCalculatorTakePart() throws Exception {
        // Counts onJoin calls, so the test can wait for the effect to reach a player.
        AtomicInteger joins = new AtomicInteger();
        List<BeaconLevel> levels = new ArrayList<>();
        // Level 0 has no settings; levels 1 and 2 each cost 30 Tokens, so one upgrade should
        // withdraw exactly 30.
        levels.add(new BeaconLevel(null));
        levels.add(new BeaconLevel(Collections.singletonMap("Cost", Collections.singletonMap("Tokens", 30))));
        levels.add(new BeaconLevel(Collections.singletonMap("Cost", Collections.singletonMap("Tokens", 30))));
        BeaconPlusAPI api = new BeaconPlusAPI();
        api.registerEffect(new BeaconEffect() {
            public boolean isEnabled() { return true; }
            public void onJoin(BeaconData beacon, int level, LivingEntity entity) { joins.incrementAndGet(); }
            public void onLeave(BeaconData beacon, int level, LivingEntity entity) { }
            public void onStay(BeaconData beacon, int level, LivingEntity entity) { }
            public String name() { return "glow"; }
            public String getDescription() { return "Glows"; }
            public String getDisplayName() { return "Glow"; }
            public String getPermission() { return null; }
            public boolean isConflicting(BeaconEffect other) { return false; }
            public List<BeaconLevel> getLevels() { return levels; }
        });
        AtomicInteger withdrawn = new AtomicInteger();
        api.registerEconomy(new EconomyService() {
            public String name() { return "Tokens"; }
            public String getDisplayName() { return "Tokens"; }
            // A fixed balance of 50 is enough for one 30-token upgrade.
            public double getBalance(Player player) { return 50; }
            // Adds each withdrawal, cut to an int, so the test can check the total charged.
            public void withdraw(Player player, double value) { withdrawn.addAndGet((int) value); }
            public String getCurrency() { return "T"; }
            public SimpleEconomyFormatter getFormatter() { return null; }
            public void reload() { }
        });
        api.registerCalculator(new BeaconPowerCalculator() {
            // Credits every beacon with 100 from emerald blocks, whatever its real base.
            public Map<Material, Integer> calculate(BeaconData beacon) { return Collections.singletonMap(Material.EMERALD_BLOCK, 100); }
            public int getPower(Block block) { return 0; }
        });

        Block block = world().getBlockAt(0, 5, 0);
        // The API must hand back the BeaconData made when the beacon was placed, not a new one.
        assertSame(data, api.getOrCreateData((Beacon) block.getState()));
        // The iron base alone gives 9 elsewhere in the tests, so 109 means the calculator's 100 is
        // counted on top of it.
        await("the calculator's power", () -> data.getPowerValue() == 109);

        CraftPlayer una = join("Una", 2.5, 5, 2.5);
        assertTrue(api.getNearbyBeacons(una.getLocation(), false).contains(data));
        // The upgrade is wrapped in server.call, whose task returns a value, hence the null.
        server.call(() -> {
            BeaconPlusCore.upgradeEffect(una, data, "glow", "Tokens");
            return null;
        });
        // Level 1 and a 30-token charge together show the upgrade went through the registered
        // economy.
        assertEquals(1, data.getLevel("glow"));
        assertEquals(30, withdrawn.get());
        run("tp Una 2.5 5 3.5");
        await("the effect's join", () -> joins.get() > 0);
        // A reload keeps an effect registered through the API, and its level.
        run("cmd console bp reload");
        assertEquals(1, data.getLevel("glow"));
    }

    @Test
    void cancelledBeaconEventsStopTheirEffect() throws Exception {
        // Both effects get a level first, so the cancelled events and not a missing level keep
        // them away.
        setLevel(data, "speed", 1);
        setLevel(data, "crops", 1);
        cancelEffects = true;
        CraftPlayer vic = join("Vic", -2.5, 5, 2.5);
        run("wait 40");
        // With entries cancelled, no speed appears even after the wait.
        assertFalse(vic.getActivePotionEffects().stream().anyMatch(effect -> effect.getType() == PotionEffectType.SPEED));
        cancelEffects = false;
        // Once the flag is cleared, speed arrives without the player moving.
        await("speed", () -> vic.getActivePotionEffects().stream().anyMatch(effect -> effect.getType() == PotionEffectType.SPEED));

        cancelBlocks = true;
        // Two seeds, one for each placement below.
        run("give Vic WHEAT_SEEDS 2");
        run("place Vic -2 4 4");
        // age=0 shows the growth step was cancelled; the second seed, placed after the flag is
        // cleared, must reach age=1.
        assertTrue(run("show -2 4 4").endsWith("age=0"));
        cancelBlocks = false;
        run("place Vic -3 4 4");
        assertTrue(run("show -3 4 4").endsWith("age=1"));
    }
}
