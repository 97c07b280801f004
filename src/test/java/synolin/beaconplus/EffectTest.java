/*
 * Checks each effect's behaviour on players, mobs and blocks around one shared beacon, using
 * harness commands that move entities, spawn mobs and trigger game events whose cancelled state or
 * values come back as text. Potion effects must follow each effect's mode setting and end on
 * leaving, flight and fall protection come and go with range and quit, and mobs in range lose and
 * cannot take targets. Potions wear off in steps, experience is multiplied once per Wisdom beacon,
 * and crops, furnaces and spawners are boosted until their effects are deactivated.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftCreature;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import synolin.beaconplus.effects.ExperienceBoostEffect;
import synolin.beaconplus.objects.BeaconData;

/** One beacon at 0 5 0 with power 9, so range 20, and a level of every effect; Wisdom is bought in its test. */
class EffectTest extends ServerHarness {
    /**
     * Shared by every test, so an override or level change made in one test must be undone or
     * allowed for in the others.
     */
    static BeaconData data;

    @BeforeAll
    static void startWithEveryEffect() throws Exception {
        start();
        data = beacon(join("Owner", -10.5, 5, -10.5), 0, 5, 0, "IRON_BLOCK");
        // Every effect but experience gets level 1 before any test runs.
        for (String effect : new String[] {"speed", "haste", "regeneration", "fly", "stupid_ai", "crops", "boost", "furnace", "spawner"}) {
            setLevel(data, effect, 1);
        }
    }

    static boolean has(LivingEntity entity, PotionEffectType type) {
        return entity.getActivePotionEffects().stream().anyMatch(effect -> effect.getType() == type);
    }

    static LivingEntity spawn(String mob, double x, double z) {
        // spawn answers with text ending in an id after #; everything before the # is cut off to
        // leave the id the harness looks entities up by.
        return (LivingEntity) server.entity(run("spawn " + mob + " " + x + " 5 " + z).substring("spawned ".length()).replaceAll(".*#", "#"));
    }

    @Test
    void potionEffectsFollowTheirModeAndEndOnLeave() {
        CraftPlayer pam = join("Pam", 3.5, 5, 3.5);
        // A cow, a tamed wolf and a wild wolf beside the player let each potion's mode be told
        // apart by who does and doesn't receive it.
        LivingEntity cow = spawn("cow", 4.5, 3.5);
        LivingEntity pet = spawn("tamedwolf", 5.5, 3.5);
        LivingEntity wild = spawn("wolf", 6.5, 3.5);
        // Waits until each of the three shows an effect it should have, then the checks below pin
        // which modes reach which entity.
        await("speed on the player", () -> has(pam, PotionEffectType.SPEED) && has(cow, PotionEffectType.REGENERATION) && has(pet, PotionEffectType.FAST_DIGGING));
        assertFalse(has(pam, PotionEffectType.REGENERATION));
        assertFalse(has(cow, PotionEffectType.SPEED));
        assertTrue(has(pam, PotionEffectType.FAST_DIGGING));
        assertFalse(has(wild, PotionEffectType.FAST_DIGGING));
        assertTrue(has(wild, PotionEffectType.REGENERATION));

        await("range particles", () -> pam.getHandle().playerConnection.getParticles() > 0);
        // 25.5 blocks out is past the range of 20, so speed must be taken away.
        run("tp Pam 25.5 5 0.5");
        await("speed taken away", () -> !has(pam, PotionEffectType.SPEED));
    }

    @Test
    void flightIsGivenInRangeAndTakenOnLeaveAndQuit() {
        CraftPlayer fay = join("Fay", -3.5, 5, 3.5);
        await("flight", fay::getAllowFlight);
        // A 4-block fall is cancelled while the player has flight from the beacon.
        assertEquals("EntityDamageEvent cancelled=true", run("fall Fay 4"));
        // At x -25.5 the player is outside the range of 20, so flight and fall protection end.
        run("tp Fay -25.5 5 0.5");
        await("flight taken away", () -> !fay.getAllowFlight());
        assertEquals("EntityDamageEvent cancelled=false", run("fall Fay 4"));
        run("tp Fay -3.5 5 3.5");
        await("flight again", fay::getAllowFlight);

        // At the edge of the range of a full pyramid (power 164, range 50), in a chunk that doesn't
        // start the search box.
        data.overridePower(164);
        // The finally clears the override so a failure here doesn't leave power 164 on the beacon
        // the other tests share.
        try {
            // 47.5 blocks from the beacon is just inside the range of 50.
            run("tp Fay -47.5 5 0.5");
            assertEquals("EntityDamageEvent cancelled=true", run("fall Fay 4"));
        } finally {
            data.overridePower(null);
        }
        run("quit Fay");
        // Quitting takes flight away at once, without waiting.
        assertFalse(fay.getAllowFlight());
    }

    @Test
    void mobsInRangeLoseAndCannotTakeTargets() {
        CraftPlayer tom = join("Tom", 3.5, 5, -3.5);
        // At x 30.5 the zombie is outside the range of 20, so its first target is allowed.
        CraftCreature zombie = (CraftCreature) spawn("zombie", 30.5, -3.5);
        String id = zombie.toString().replaceAll(".*#", "#");
        assertEquals("EntityTargetLivingEntityEvent cancelled=false", run("target " + id + " Tom"));
        assertEquals(tom, zombie.getTarget());
        // Moving the zombie to 4.5 puts it in range, where its target is cleared.
        run("tp " + id + " 4.5 5 -3.5");
        await("the target cleared", () -> zombie.getTarget() == null);
        assertEquals("EntityTargetLivingEntityEvent cancelled=true", run("target " + id + " Tom"));
        assertNull(zombie.getTarget());
    }

    @Test
    void potionsWearOffFasterAndExperienceIsMultiplied() throws Exception {
        CraftPlayer xan = join("Xan", -3.5, 5, -3.5);
        // Wisdom is bought while Xan is already inside.
        await("Xan inside", () -> data.getInside().contains(xan));
        setLevel(data, "experience", 1);
        run("potion Xan POISON 600 0");
        await("a shorter poison", () -> xan.getActivePotionEffects().stream().anyMatch(effect -> effect.getType() == PotionEffectType.POISON && effect.getDuration() < 600));
        PotionEffect poison = xan.getActivePotionEffects().stream().filter(effect -> effect.getType() == PotionEffectType.POISON).findFirst().get();
        // However much time has passed, the duration lost so far must be a multiple of 40.
        assertEquals(0, (600 - poison.getDuration()) % 40);
        // One Wisdom beacon doubles the 7 experience to 14.
        await("the experience boost", () -> run("exp Xan 7").equals("PlayerExpChangeEvent amount=14"));

        // Leaving one of two Wisdom beacons keeps the other's boost.
        run("tp Xan -40.5 5 -3.5");
        await("Xan outside", () -> !data.getInside().contains(xan));
        // A second beacon at -8 5 0 also reaches the player's spot, so both boosts apply there.
        BeaconData other = beacon(xan, -8, 5, 0, "IRON_BLOCK");
        setLevel(other, "experience", 1);
        run("tp Xan -3.5 5 -3.5");
        // Two Wisdom beacons double twice: 7 becomes 28.
        await("both boosts", () -> run("exp Xan 7").equals("PlayerExpChangeEvent amount=28"));
        // Leaving the second beacon, done inside server.call, must leave a boost of 2.0 from the
        // first, read back in the same call.
        assertEquals(2.0, server.call(() -> {
            other.leave(xan);
            return ExperienceBoostEffect.boost.get(xan);
        }));
    }

    @Test
    void blocksInRangeAreBoosted() throws Exception {
        join("Gil", 2.5, 5, -6.5);
        run("give Gil WHEAT_SEEDS");
        run("place Gil 2 4 -6");
        // age=1 right after planting shows the crop boost acted at once.
        assertTrue(run("show 2 4 -6").endsWith("WHEAT} age=1"));

        run("set 4 4 -6 FURNACE");
        // Burn time 1560 with the effect on, against the 1600 reported after it is deactivated.
        assertEquals("FurnaceBurnEvent cancelled=false burnTime=1560", run("burn 4 4 -6"));
        run("smelt 4 4 -6");
        await("the cook time", () -> run("show 4 4 -6").contains("cookTime=80"));

        run("set 6 4 -6 SPAWNER");
        run("spawner 6 4 -6");
        // Delay 15 with the effect on, against 20 once it is deactivated.
        assertTrue(run("show 6 4 -6").endsWith("delay=15"));

        // Both effects are deactivated through server.call before new blocks are placed, so the
        // second furnace and spawner get no boost.
        server.call(() -> {
            data.setDeactivated("furnace", true);
            data.setDeactivated("spawner", true);
            return null;
        });
        run("set 4 4 -8 FURNACE");
        assertEquals("FurnaceBurnEvent cancelled=false burnTime=1600", run("burn 4 4 -8"));
        run("set 6 4 -8 SPAWNER");
        run("spawner 6 4 -8");
        run("wait 2");
        // Delay 20 shows the deactivated spawner effect no longer shortens it.
        assertTrue(run("show 6 4 -8").endsWith("delay=20"));
    }
}
