/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit;

public enum CropState {
    SEEDED, GERMINATED, VERY_SMALL, SMALL, MEDIUM, TALL, VERY_TALL, RIPE
}
