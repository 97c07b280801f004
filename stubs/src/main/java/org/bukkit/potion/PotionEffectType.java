/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType(1, "SPEED");
    public static final PotionEffectType SLOW = new PotionEffectType(2, "SLOW");
    public static final PotionEffectType FAST_DIGGING = new PotionEffectType(3, "FAST_DIGGING");
    public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType(5, "INCREASE_DAMAGE");
    public static final PotionEffectType REGENERATION = new PotionEffectType(10, "REGENERATION");
    public static final PotionEffectType POISON = new PotionEffectType(19, "POISON");
    /**
     * Only six types exist in this stub, so getByName and getById give null for any other, unlike
     * Bukkit, which knows every type.
     */
    private static final PotionEffectType[] VALUES = {SPEED, SLOW, FAST_DIGGING, INCREASE_DAMAGE, REGENERATION, POISON};

    private final int id;
    private final String name;

    private PotionEffectType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : VALUES) {
            if (type.name.equalsIgnoreCase(name)) return type;
        }
        return null;
    }

    public static PotionEffectType getById(int id) {
        for (PotionEffectType type : VALUES) {
            if (type.id == id) return type;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
