/*
 * Checks how a beacon's power comes from the block layers under it and how that power turns into
 * range, with one server and player Alex shared by the tests. Each beacon gets a 3x3 layer one
 * block below; the 5x5 layer under that adds its blocks' powers too, and a layer with no power
 * blocks ends the pyramid. A closed beam above the beacon keeps its effects from players.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import synolin.beaconplus.objects.BeaconData;

class PowerTest extends ServerHarness {
    static CraftPlayer alex;

    @BeforeAll
    static void startServer() throws Exception {
        start();
        alex = join("Alex", 0.5, 5, 0.5);
    }

    @Test
    void aPyramidSumsItsBlockPowersIntoTheTablesRange() {
        run("fill -32 3 -2 -28 3 2 GOLD_BLOCK");
        BeaconData data = beacon(alex, -30, 5, 0, "IRON_BLOCK");
        // Iron counts 1 per block and gold 2, so 9 iron blocks give 9 and 25 gold blocks 50, 59 in
        // all; the wait covers the lower layer being counted after placing.
        await("both layers", () -> data.getPowerValue() == 9 + 25 * 2);
        Map<Material, Integer> expected = new HashMap<>();
        expected.put(Material.IRON_BLOCK, 9);
        expected.put(Material.GOLD_BLOCK, 50);
        assertEquals(expected, data.getPower());
        // The table maps power 59 to range 30, and further down 6 to 10 and 0 to 0.
        assertEquals(30, BeaconPlusCore.getRangeByPower(data.getPowerValue()));
        assertEquals(3, data.getLowestYPossible());
        assertEquals(2, BeaconPlusCore.getPower(world().getBlockAt(-32, 3, 0)));
    }

    @Test
    void aLayerMayBePartlyFilledAndAnEmptyLayerEndsThePyramid() {
        BeaconData data = beacon(alex, 30, 5, 30, "IRON_BLOCK");
        // Dirt replaces one row of the iron layer, leaving 6 iron blocks and power 6.
        run("fill 29 4 29 31 4 29 DIRT");
        // This diamond layer adds nothing, since the empty layer at y 3 ends the pyramid.
        run("fill 28 2 28 32 2 32 DIAMOND_BLOCK");
        await("the partial layer", () -> data.getPowerValue() == 6);
        assertEquals(10, BeaconPlusCore.getRangeByPower(6));
        assertEquals(0, BeaconPlusCore.getRangeByPower(0));
    }

    @Test
    void theRangeCalculatorTakesAShareOfThePower() throws Exception {
        File config = new File(root, "plugins/BeaconPlus/config.yml");
        YamlConfiguration settings = YamlConfiguration.loadConfiguration(config);
        settings.set("Beacon Range Calculator.Enable", true);
        settings.save(config);
        run("cmd console bp reload");
        try {
            // With the calculator on, power 59 gives 29.5, half of it, where the table gives 30;
            // the finally block turns it off again for the other tests.
            assertEquals(29.5, BeaconPlusCore.getRangeByPower(59));
        } finally {
            settings.set("Beacon Range Calculator.Enable", false);
            settings.save(config);
            run("cmd console bp reload");
        }
        assertEquals(30, BeaconPlusCore.getRangeByPower(59));
    }

    @Test
    void aBlockedBeamGivesNothing() throws Exception {
        CraftPlayer sky = join("Sky", 0.5, 5, -28.5);
        BeaconData data = beacon(sky, 0, 5, -25, "IRON_BLOCK");
        setLevel(data, "speed", 1);
        await("speed", () -> sky.getActivePotionEffects().stream().map(PotionEffect::getType).anyMatch(type -> type.getName().equals("SPEED")));

        // Stone above the beacon closes its beam; glass put there later opens it again.
        run("set 0 40 -25 STONE");
        await("the closed beam", data::isBeamClosed);
        await("speed taken away", () -> sky.getActivePotionEffects().isEmpty());
        // Over more than two effect runs, nobody enters again.
        for (int sample = 0; sample < 6; sample++) {
            run("wait 10");
            assertTrue(sky.getActivePotionEffects().isEmpty());
        }
        // A closed beacon is also left out of the nearby beacons at the player's spot.
        assertFalse(BeaconPlusCore.getNearbyBeacons(sky.getLocation(), false).contains(data));

        run("set 0 40 -25 GLASS");
        await("the open beam", () -> !data.isBeamClosed());
        await("speed again", () -> !sky.getActivePotionEffects().isEmpty());
    }
}
