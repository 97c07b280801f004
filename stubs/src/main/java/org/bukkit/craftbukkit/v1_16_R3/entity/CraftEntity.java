/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;

public class CraftEntity implements Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();
    private final String name;
    private volatile Location location;
    private volatile boolean dead;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();

    public CraftEntity(String name, Location location) {
        this.name = name;
        this.location = location.clone();
    }

    public int getEntityId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        // Only the dead flag counts, while Bukkit also reports false for an entity no longer in a
        // loaded world.
        return !dead;
    }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, new ArrayList<>()));
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        // This appends even for the same plugin, where Bukkit replaces that plugin's earlier
        // value.
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    @Override
    public String toString() {
        return name + "#" + id;
    }
}
