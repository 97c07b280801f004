package synolin.beaconplus;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.LivingEntity;

/**
 * One BeaconMode of an effect's Mode setting, with the AND or OR that joins it to what comes
 * before it.
 */
public class LogicGate {
    private final boolean and;
    private final BeaconMode mode;

    private LogicGate(boolean and, BeaconMode mode) {
        this.and = and;
        this.mode = mode;
    }

    /**
     * "PLAYER OR TAMED" gives two gates. An unknown mode name throws IllegalArgumentException.
     */
    public static List<LogicGate> parse(String mode) {
        List<LogicGate> gates = new ArrayList<>();
        if (mode == null) return gates;
        boolean and = false;
        for (String word : mode.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (word.equalsIgnoreCase("AND")) and = true;
            else if (word.equalsIgnoreCase("OR")) and = false;
            else gates.add(new LogicGate(and, BeaconMode.valueOf(word.toUpperCase())));
        }
        return gates;
    }

    /**
     * Evaluated left to right; no gates accept every entity.
     */
    public static boolean accept(LivingEntity entity, List<LogicGate> gates) {
        if (gates.isEmpty()) return true;
        boolean result = false;
        for (LogicGate gate : gates) {
            result = gate.and ? result && gate.mode.accept(entity) : result || gate.mode.accept(entity);
        }
        return result;
    }
}
