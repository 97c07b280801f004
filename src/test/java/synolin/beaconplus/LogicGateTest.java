/*
 * Checks how LogicGate.parse turns mode names joined by AND and OR into a list, and how accept
 * applies that list to one entity: the words join strictly left to right, with no precedence for
 * AND. Blank or null text accepts every entity, and an unknown mode name throws
 * IllegalArgumentException.
 */
package synolin.beaconplus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftAnimals;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftCreature;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftWolf;
import org.junit.jupiter.api.Test;

/** The Mode rules that decide which entities an effect reaches. */
class LogicGateTest {
    static final Location HERE = new Location(null, 0, 0, 0);

    @Test
    void modesJoinLeftToRight() {
        CraftWolf pet = new CraftWolf(HERE);
        pet.setTamed(true);
        CraftAnimals cow = new CraftAnimals("Cow", HERE);
        CraftCreature zombie = new CraftCreature("Zombie", HERE);

        List<LogicGate> wildAnimals = LogicGate.parse("ANIMAL AND NON_TAMED");
        assertTrue(LogicGate.accept(cow, wildAnimals));
        assertFalse(LogicGate.accept(pet, wildAnimals));
        assertFalse(LogicGate.accept(zombie, wildAnimals));

        // Left to right, the zombie gives TAMED false OR NON_ANIMAL true, which is true, then AND
        // CREATURE true; the cow gives false OR false, and the AND keeps it false.
        List<LogicGate> either = LogicGate.parse("TAMED OR NON_ANIMAL AND CREATURE");
        assertTrue(LogicGate.accept(pet, either));
        assertTrue(LogicGate.accept(zombie, either));
        assertFalse(LogicGate.accept(cow, either));

        assertTrue(LogicGate.accept(zombie, LogicGate.parse(null)));
        assertTrue(LogicGate.accept(zombie, LogicGate.parse(" ")));
        assertThrows(IllegalArgumentException.class, () -> LogicGate.parse("PLAYER OR GHOST"));
    }
}
