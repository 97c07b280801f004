/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

public interface Entity {
    Location getLocation();

    World getWorld();

    boolean isDead();

    boolean isValid();

    String getName();

    List<MetadataValue> getMetadata(String key);

    void setMetadata(String key, MetadataValue value);
}
