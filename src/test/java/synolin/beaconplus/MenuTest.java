/*
 * Drives the beacon menus through console lines with the plugin's hard-coded listeners: a
 * right-click shows a transition screen and then the beacon menu, a click on an effect opens its
 * own menu, and clicks there buy levels with money or with levels, refuse them, or switch the
 * effect off and on. startServer adds a listener that cancels BeaconOpenEvent and
 * BeaconUpgradeEvent while the matching flag is set. Each test uses its own player name and a
 * beacon x 15 blocks from the others, because every test shares the one server and its balances.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import synolin.beaconplus.events.BeaconOpenEvent;
import synolin.beaconplus.events.BeaconUpgradeEvent;
import synolin.beaconplus.gui.PluginGUI;
import synolin.beaconplus.objects.BeaconData;

/** Runs with the hard-coded listeners. */
class MenuTest extends ServerHarness {
    /**
     * Set by the test thread and read by the handlers when the server fires the events, so
     * volatile keeps each change seen; each test clears its flag in a finally block so a failure
     * cannot leave later tests cancelled.
     */
    static volatile boolean cancelOpen, cancelUpgrade;

    @BeforeAll
    static void startServer() throws Exception {
        start("Listener.Use Hard Coded Listener=true");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void open(BeaconOpenEvent event) {
                event.setCancelled(cancelOpen);
            }

            @EventHandler
            public void upgrade(BeaconUpgradeEvent event) {
                event.setCancelled(cancelUpgrade);
            }
        }, BeaconPlus.getPlugin());
    }

    /** A player beside a beacon of its own, in a spot of its own. */
    static BeaconData setUp(String name, int x) {
        // The player stands two blocks along x from the beacon's centre at x + 0.5, and the 3x3
        // iron layer gives the beacon power 9.
        CraftPlayer player = join(name, x + 2.5, 5, 0.5);
        return beacon(player, x, 5, 0, "IRON_BLOCK");
    }

    @Test
    void theHardCodedListenersAreThePluginsOwn() {
        run("cmd console bp check");
        // With hard-coded listeners the plugin class itself holds twelve handlers, one for each
        // event EnableTest lists, instead of one configured listener per event.
        assertTrue(messages(server.getConsoleSender().getMessages()).contains("- synolin.beaconplus.BeaconPlus (+12)"));
    }

    @Test
    void rightClickShowsTheTransitionThenTheMenu() {
        BeaconData data = setUp("Ann", -30);
        CraftPlayer ann = server.player("Ann");
        run("rightclick Ann -30 5 0");
        Inventory shown = ann.getOpenInventory().getTopInventory();
        // The first screen after the click is the transition: a PluginGUI with no owning data,
        // which menu() does not count as the beacon menu.
        assertNull(((PluginGUI) shown.getHolder()).getOwningData());
        assertEquals(Material.MAGENTA_STAINED_GLASS_PANE, shown.getItem(0).getType());

        await("the beacon menu", () -> menu(ann) != null);
        Inventory menu = menu(ann);
        assertEquals(data, ((PluginGUI) menu.getHolder()).getOwningData());
        assertEquals("Beacon at -30, 5, 0 in world", name(menu, 4));
        assertTrue(lore(menu, 4).startsWith("Power: 9|Range: 20.0|Iron: 9 Gold: 0"));
        assertEquals("Speed 0", name(menu, 10));
        assertEquals("Players move faster|Level: 0 of 2 - Locked|Now: ?|Click to upgrade", lore(menu, 10));
        assertEquals("Flight 0", name(menu, 14));

        // Slot 11 of the main menu opens the haste menu, whose slot 4 then names the effect and
        // whose slot 10 shows its price.
        run("click Ann 11");
        await("the haste menu", () -> menu(ann) != null && name(menu(ann), 4).equals("Haste 0"));
        assertEquals("Cost: 200", lore(menu(ann), 10));
    }

    @Test
    void theMenuStaysShutWithoutPermissionWhileSneakingOrWhenAListenerSaysNo() {
        setUp("Bob", -15);
        CraftPlayer bob = server.player("Bob");
        run("perm Bob beaconplus.open false");
        run("rightclick Bob -15 5 0");
        assertEquals("[BeaconPlus] You do not have permission.", lastMessage(bob));
        run("perm Bob beaconplus.open true");

        run("sneak Bob true");
        // run answers with the event's cancelled state: sneaking with an empty hand cancels the
        // click, while with a block in hand the click is left uncancelled.
        assertEquals("PlayerInteractEvent cancelled=true", run("rightclick Bob -15 5 0"));
        // With a block in hand, the game may place it against the beacon.
        run("give Bob STONE");
        assertEquals("PlayerInteractEvent cancelled=false", run("rightclick Bob -15 5 0"));
        run("sneak Bob false");

        cancelOpen = true;
        try {
            run("rightclick Bob -15 5 0");
        } finally {
            cancelOpen = false;
        }
        // The cancelled open must leave no PluginGUI at all, not even the transition, which the
        // wait gives time to appear if it were going to.
        run("wait 10");
        assertFalse(bob.getOpenInventory().getTopInventory().getHolder() instanceof PluginGUI);
        // Once the flag is cleared the same beacon opens as usual; openMenu fails on timeout
        // otherwise.
        openMenu(bob, -15, 5, 0);
    }

    @Test
    void levelsAreBoughtWithMoneyAndWithLevelsUpToTheTop() {
        BeaconData data = setUp("Cid", 0);
        CraftPlayer cid = server.player("Cid");
        run("money Cid 1000");
        run("level Cid 20");
        openMenu(cid, 0, 5, 0);
        // The first click on slot 10 opens the speed menu and the second buys a level with money:
        // 1000 - 100 leaves 900.
        run("click Cid 10");
        run("click Cid 10");
        assertEquals("[BeaconPlus] Upgraded Speed to level 1 for 100 $.", lastMessage(cid));
        assertEquals("money=900.0", run("show Cid").replaceAll(".* (money=[^ ]*) .*", "$1"));
        // Slot 16 of an effect menu pays in levels: 20 - 10 leaves level 10, and speed reaches
        // level 2.
        run("click Cid 16");
        assertEquals("[BeaconPlus] Upgraded Speed to level 2 for 10 levels.", lastMessage(cid));
        assertEquals(10, cid.getLevel());
        assertEquals(2, data.getLevel("speed"));

        Inventory menu = menu(cid);
        assertEquals("Speed II (max)", name(menu, 4));
        assertEquals(Material.BARRIER, menu.getItem(10).getType());
        assertEquals("Highest level reached", name(menu, 16));
        // A click at the top level changes nothing, and the last message is still the purchase
        // above.
        run("click Cid 10");
        assertEquals(2, data.getLevel("speed"));
        assertEquals("[BeaconPlus] Upgraded Speed to level 2 for 10 levels.", lastMessage(cid));

        // Slot 18 returns to the main menu, where every name and lore line must have its
        // placeholders filled, so no "{" remains.
        run("click Cid 18");
        Inventory main = menu(cid);
        assertEquals("Speed II", name(main, 10));
        for (int slot = 0; slot < main.getSize(); slot++) {
            String text = main.getItem(slot).getItemMeta().getDisplayName() + main.getItem(slot).getItemMeta().getLore();
            assertFalse(text.contains("{"), text);
        }
    }

    @Test
    void aLevelIsRefusedWhenShortNotForSaleForbiddenOrCancelled() {
        BeaconData data = setUp("Dee", 15);
        CraftPlayer dee = server.player("Dee");
        run("money Dee 12.375");
        run("level Dee 3");
        openMenu(dee, 15, 5, 0);
        run("click Dee 14");
        run("click Dee 10");
        // Amounts show rounded to two decimals or in thousands with K, so the balance 12.375 reads
        // 12.38; the 27 levels missing from the 3 held put the level price at 30.
        assertEquals("[BeaconPlus] Not enough Money: 9.99K $ missing, you have 12.38 $.", lastMessage(dee));
        run("click Dee 16");
        assertEquals("[BeaconPlus] Not enough Levels: 27 levels missing, you have 3 levels.", lastMessage(dee));
        assertEquals(0, data.getLevel("fly"));

        run("money Dee 10000");
        run("click Dee 18");
        // Back in the main menu, slot 12 opens strength and slot 10 buys its first level.
        run("click Dee 12");
        run("click Dee 10");
        assertEquals(1, data.getLevel("strength"));
        run("level Dee 100");
        run("click Dee 16");
        // Strength's next level has no price in levels, so the refusal leaves all 100 levels in
        // place.
        assertEquals("[BeaconPlus] This level cannot be bought with Levels (levels).", lastMessage(dee));
        assertEquals(100, dee.getLevel());

        run("perm Dee beaconplus.upgrade false");
        run("click Dee 10");
        assertEquals("[BeaconPlus] You do not have permission.", lastMessage(dee));
        run("perm Dee beaconplus.upgrade true");
        cancelUpgrade = true;
        try {
            run("click Dee 10");
        } finally {
            cancelUpgrade = false;
        }
        assertEquals(1, data.getLevel("strength"));
        // Neither the missing permission nor the cancelled event bought a level or took money: the
        // balance is still what the one strength purchase left from 10000.
        assertEquals("money=9500.0", run("show Dee").replaceAll(".* (money=[^ ]*) .*", "$1"));
    }

    @Test
    void boughtLevelsStayThroughReloadsAndTheMenuShowsTheEditedFiles() throws Exception {
        BeaconData data = setUp("Fen", 45);
        CraftPlayer fen = server.player("Fen");
        run("money Fen 10000");
        openMenu(fen, 45, 5, 0);
        // For speed and then strength: open its menu, buy one level with money, and go back.
        for (int slot : new int[] {10, 12}) {
            run("click Fen " + slot);
            run("click Fen 10");
            run("click Fen 18");
        }
        File effects = new File(root, "plugins/BeaconPlus/effects.yml");
        YamlConfiguration edited = YamlConfiguration.loadConfiguration(effects);
        edited.set("crops.Display Name", "Harvest");
        edited.save(effects);
        // The menu held open across both reloads must show the edited display name and the levels
        // bought before them.
        run("cmd console bp reload");
        run("cmd console bp reload");

        assertEquals(11, BeaconPlusCore.getRegisteredEffects().size());
        assertEquals("Harvest 0", name(menu(fen), 16));
        assertTrue(lore(menu(fen), 12).contains("Level: I of 2 - Active"));
        run("click Fen 10");
        run("click Fen 10");
        // Money trace: 10000 - 100 for speed I - 500 for strength I - 1500 for speed II = 7900,
        // the 1500 shown as 1.5K.
        assertEquals("[BeaconPlus] Upgraded Speed to level 2 for 1.5K $.", lastMessage(fen));
        // The level is also found through the effect object registered by the reloads.
        assertEquals(2, data.getLevel(BeaconPlusCore.getEffect("speed")));
        assertEquals("money=7900.0", run("show Fen").replaceAll(".* (money=[^ ]*) .*", "$1"));
    }

    @Test
    void anEffectIsDeactivatedAndActivatedFromItsMenu() {
        BeaconData data = setUp("Eve", 30);
        CraftPlayer eve = server.player("Eve");
        run("money Eve 1000");
        openMenu(eve, 30, 5, 0);
        run("click Eve 10");
        // Slot 13 of the effect menu toggles the effect, and has nothing to toggle before a level
        // is bought.
        assertEquals("Buy a level first", name(menu(eve), 13));
        run("click Eve 10");
        await("speed", () -> eve.getActivePotionEffects().stream().anyMatch(effect -> effect.getType() == PotionEffectType.SPEED));

        run("click Eve 13");
        assertTrue(data.isDeactivated("speed"));
        assertEquals(Material.GRAY_DYE, menu(eve).getItem(13).getType());
        // Deactivating removes the potion effect at once, and it does not come back during the
        // wait.
        assertTrue(eve.getActivePotionEffects().isEmpty());
        run("wait 25");
        assertTrue(eve.getActivePotionEffects().isEmpty());

        run("click Eve 13");
        assertFalse(data.isDeactivated("speed"));
        assertEquals("Active - click to deactivate", name(menu(eve), 13));
        // Reactivating gives speed back at once, asserted here without any await.
        assertEquals(PotionEffectType.SPEED, eve.getActivePotionEffects().iterator().next().getType());
    }
}
