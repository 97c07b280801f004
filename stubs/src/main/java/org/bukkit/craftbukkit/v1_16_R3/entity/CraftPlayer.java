/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.util.Vector;

import net.minecraft.server.v1_16_R3.EntityPlayer;

public class CraftPlayer extends CraftLivingEntity implements Player, InventoryHolder {
    private final UUID uuid;
    private final EntityPlayer handle = new EntityPlayer();
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Inventory inventory = new Inventory(this, 36, "Inventory");
    private final InventoryView ownView = new InventoryView(inventory, this);
    private volatile InventoryView view = ownView;
    private volatile boolean online = true, op, sneaking, allowFlight, flying;
    private volatile int level;

    public CraftPlayer(String name, Location location) {
        super(name, location);
        // Always the name-based offline-mode id, even where Bukkit on an online-mode server would
        // give the account's id.
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    /** Every message received so far, in order. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        // Messages are stored and printed to standard output rather than sent to a client.
        messages.add(message);
        System.out.println("[to " + getName() + "] " + CraftServer.stripColor(message));
    }

    @Override
    public boolean hasPermission(String name) {
        Boolean value = permissions.get(name.toLowerCase());
        return value != null ? value : ((CraftServer) Bukkit.getServer()).permissionDefault(name, op);
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
        if (!flight) flying = false;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    /** The first block along the line of sight from the eyes that is not air, else the one at the distance. */
    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        // Eye height stays 1.62 even when sneaking, whereas Bukkit uses the player's current eye
        // height.
        Location eye = getLocation().add(0, 1.62, 0);
        Vector direction = eye.getDirection();
        Block block = eye.getBlock();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            block = eye.clone().add(direction.getX() * d, direction.getY() * d, direction.getZ() * d).getBlock();
            if (transparent == null ? !block.isEmpty() : !transparent.contains(block.getType())) break;
        }
        return block;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Fires InventoryOpenEvent; unless it is cancelled, the open inventory is closed and this one shown. */
    @Override
    public InventoryView openInventory(Inventory top) {
        InventoryView next = new InventoryView(top, this);
        InventoryOpenEvent event = new InventoryOpenEvent(next);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        closeInventory();
        view = next;
        top.getViewers().add(this);
        return next;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public void closeInventory() {
        // Unlike Bukkit, no InventoryCloseEvent is fired when a view is closed or replaced.
        if (view != ownView) view.getTopInventory().getViewers().remove(this);
        view = ownView;
    }

    /**
     * Empty here; Bukkit resends the player's inventory contents to the client.
     */
    @Override
    public void updateInventory() {
    }
}
