/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit;

/**
 * Only the materials the plugin uses, each with fixed occluding and block flags. A name that is
 * not listed gives null from getMaterial, even where Bukkit has a material of that name.
 */
public enum Material {
    AIR(false, true), STONE(true, true), GRASS_BLOCK(true, true), DIRT(true, true), BEDROCK(true, true), GLASS(false, true),
    BEACON(false, true), IRON_BLOCK(true, true), GOLD_BLOCK(true, true), EMERALD_BLOCK(true, true), DIAMOND_BLOCK(true, true),
    NETHERITE_BLOCK(true, true), FURNACE(true, true), SPAWNER(false, true), WHEAT(false, true), IRON_ORE(true, true),
    BARRIER(false, true), PURPLE_STAINED_GLASS_PANE(false, true), MAGENTA_STAINED_GLASS_PANE(false, true),
    LIGHT_GRAY_STAINED_GLASS_PANE(false, true), GRAY_STAINED_GLASS_PANE(false, true), BLACK_STAINED_GLASS_PANE(false, true),
    WHEAT_SEEDS(false, false), COAL(false, false), IRON_INGOT(false, false), GOLD_INGOT(false, false),
    EXPERIENCE_BOTTLE(false, false), ARROW(false, false), LIME_DYE(false, false), GRAY_DYE(false, false), SUGAR(false, false),
    GOLDEN_PICKAXE(false, false), IRON_SWORD(false, false), GHAST_TEAR(false, false), FEATHER(false, false),
    ROTTEN_FLESH(false, false), POTION(false, false);

    private final boolean occluding;
    private final boolean block;

    Material(boolean occluding, boolean block) {
        this.occluding = occluding;
        this.block = block;
    }

    public boolean isOccluding() {
        return occluding;
    }

    public boolean isBlock() {
        return block;
    }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }
}
