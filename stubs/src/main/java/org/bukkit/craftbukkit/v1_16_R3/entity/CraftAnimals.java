/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.craftbukkit.v1_16_R3.entity;

import org.bukkit.Location;
import org.bukkit.entity.Animals;

public class CraftAnimals extends CraftCreature implements Animals {
    public CraftAnimals(String name, Location location) {
        super(name, location);
    }
}
