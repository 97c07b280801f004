/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.LockSupport;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Furnace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftAnimals;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftCreature;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftWolf;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.Crops;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;

import net.milkbowl.vault.Vault;

/**
 * The stand-in server: one world of flat ground, a main thread at 20 ticks a second, the plugins in
 * plugins/ (after Vault), and a console that reads one action a line from standard input.
 */
public class CraftServer implements Server {
    private final File root;
    private final CraftScheduler scheduler = new CraftScheduler();
    private final PluginManager pluginManager;
    private final ServicesManager servicesManager = new ServicesManager();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<String, CraftPlayer> players = new ConcurrentHashMap<>();
    private final Console console = new Console();
    private final Vault vault = new Vault();
    private volatile Thread mainThread;
    private volatile boolean running;
    private File[] pluginFiles;

    public CraftServer(File root) {
        this.root = root;
        this.pluginManager = new PluginManager(new File(root, "plugins"));
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("."));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) server.perform(line.trim());
        }
        if (server.running) server.perform("stop");
        System.exit(0);
    }

    /** Makes the world, starts the main thread, loads Vault and the given plugins (else the jars in plugins/) and enables them. */
    public void start(File... pluginFiles) throws Exception {
        Bukkit.setServer(this);
        World world = new World("world", new File(root, "world"), Material.BEDROCK, Material.DIRT, Material.DIRT, Material.GRASS_BLOCK);
        worlds.add(world);
        running = true;
        mainThread = new Thread(() -> {
            long next = System.nanoTime();
            while (running) {
                scheduler.heartbeat();
                next += 50_000_000L;
                long sleep = next - System.nanoTime();
                if (sleep > 0) LockSupport.parkNanos(sleep);
                else next = System.nanoTime();
            }
        }, "Server thread");
        mainThread.start();
        this.pluginFiles = pluginFiles;
        call(() -> {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) world.loadChunk(x, z);
            }
            loadPlugins();
            return null;
        });
        System.out.println("Done. One action a line; stop ends the server.");
    }

    /** Loads Vault and the plugins given to start (else the jars in plugins/), then enables them. */
    private void loadPlugins() throws Exception {
        File[] files = pluginFiles.length > 0 ? pluginFiles : new File(root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        pluginManager.addPlugin(vault, new PluginDescriptionFile("Vault", "1.7", Vault.class.getName()), null);
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) pluginManager.loadPlugin(file);
        }
        pluginManager.enablePlugins();
    }

    /** Runs the code on the main thread and waits for its result. */
    public <T> T call(Callable<T> callable) throws Exception {
        if (isPrimaryThread()) return callable.call();
        try {
            return scheduler.callSyncMethod(null, callable).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Carries out one console action on the main thread, prints what it left and returns that. */
    public String perform(String line) {
        String[] a = line.split(" ");
        String result;
        try {
            if (a[0].equals("wait")) {
                Thread.sleep(Long.parseLong(a[1]) * 50);
                result = "";
            } else {
                result = call(() -> action(a));
            }
        } catch (Exception e) {
            result = "error: " + e;
        }
        if (!result.isEmpty()) System.out.println(result);
        return result;
    }

    private String action(String[] a) throws Exception {
        World world = worlds.get(0);
        switch (a[0]) {
        case "cmd":
            dispatchCommand(a[1].equals("console") ? console : player(a[1]), String.join(" ", Arrays.copyOfRange(a, 2, a.length)));
            return "";
        case "join":
            CraftPlayer joined = new CraftPlayer(a[1], a.length > 4 ? location(a, 2) : new Location(world, 0.5, 4, 0.5));
            players.put(a[1], joined);
            world.addEntity(joined);
            return a[1] + " joined";
        case "quit":
            CraftPlayer quitting = player(a[1]);
            pluginManager.callEvent(new PlayerQuitEvent(quitting));
            quitting.closeInventory();
            quitting.setOnline(false);
            players.remove(a[1]);
            world.removeEntity(quitting);
            return a[1] + " left";
        case "op":
            player(a[1]).setOp(true);
            return a[1] + " is op";
        case "perm":
            player(a[1]).setPermission(a[2], a.length < 4 || Boolean.parseBoolean(a[3]));
            return a[1] + " " + a[2] + "=" + player(a[1]).hasPermission(a[2]);
        case "tp":
            ((CraftEntity) entity(a[1])).teleport(location(a, 2));
            return entity(a[1]) + " at " + entity(a[1]).getLocation();
        case "set":
        case "fill":
            int[] c = ints(a, 1, a[0].equals("set") ? 3 : 6);
            int n = a[0].equals("set") ? 0 : 3;
            for (int x = Math.min(c[0], c[n]); x <= Math.max(c[0], c[n]); x++)
                for (int y = Math.min(c[1], c[n + 1]); y <= Math.max(c[1], c[n + 1]); y++)
                    for (int z = Math.min(c[2], c[n + 2]); z <= Math.max(c[2], c[n + 2]); z++) world.setBlockType(x, y, z, Material.valueOf(a[a.length - 1]));
            return "";
        case "rightclick":
            return fire(new PlayerInteractEvent(player(a[1]), Action.RIGHT_CLICK_BLOCK, player(a[1]).getInventory().getItem(0), block(a, 2)));
        case "sneak":
            player(a[1]).setSneaking(Boolean.parseBoolean(a[2]));
            return a[1] + " sneaking=" + a[2];
        case "place":
            return place(player(a[1]), block(a, 2));
        case "break":
            Block broken = block(a, 2);
            BlockBreakEvent breakEvent = new BlockBreakEvent(broken, player(a[1]));
            pluginManager.callEvent(breakEvent);
            if (!breakEvent.isCancelled()) {
                // The block itself is dropped whatever the tool, and the event's drop-items flag
                // is ignored, which Bukkit honours.
                world.dropItemNaturally(broken.getLocation(), new ItemStack(broken.getType()));
                broken.setType(Material.AIR);
            }
            return left(breakEvent);
        case "pickup":
            CraftPlayer picker = player(a[1]);
            int picked = 0;
            for (Entity entity : world.getEntities()) {
                // No pickup event is fired here, unlike Bukkit, which fires EntityPickupItemEvent
                // before an item enters a player's inventory.
                if (entity instanceof CraftItem && distance(entity.getLocation(), picker.getLocation()) <= 5 && picker.getInventory().addItem(((CraftItem) entity).getItemStack())) {
                    ((CraftItem) entity).remove();
                    picked++;
                }
            }
            return a[1] + " picked up " + picked + " items";
        case "give":
            player(a[1]).getInventory().addItem(new ItemStack(Material.valueOf(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            return "";
        case "click":
            return fire(new InventoryClickEvent(player(a[1]).getOpenInventory(), Integer.parseInt(a[2])));
        case "inv":
            return show(player(a[1]).getOpenInventory().getTopInventory());
        case "spawn":
            Location at = location(a, 2);
            CraftLivingEntity mob = a[1].equals("zombie") ? new CraftCreature("Zombie", at) : a[1].equals("cow") ? new CraftAnimals("Cow", at) : new CraftWolf(at);
            if (mob instanceof CraftWolf) ((CraftWolf) mob).setTamed(a[1].equals("tamedwolf"));
            world.addEntity(mob);
            return "spawned " + mob;
        case "target":
            CraftCreature hunter = (CraftCreature) entity(a[1]);
            EntityTargetLivingEntityEvent target = new EntityTargetLivingEntityEvent(hunter, (LivingEntity) entity(a[2]));
            pluginManager.callEvent(target);
            if (!target.isCancelled()) hunter.setTarget(target.getTarget());
            return left(target);
        case "fall":
            return fire(new EntityDamageEvent(player(a[1]), EntityDamageEvent.DamageCause.FALL, Double.parseDouble(a[2])));
        case "exp":
            PlayerExpChangeEvent exp = new PlayerExpChangeEvent(player(a[1]), Integer.parseInt(a[2]));
            pluginManager.callEvent(exp);
            return "PlayerExpChangeEvent amount=" + exp.getAmount();
        case "level":
            player(a[1]).setLevel(Integer.parseInt(a[2]));
            return "";
        case "money":
            vault.getEconomy().setBalance(player(a[1]), Double.parseDouble(a[2]));
            return "";
        case "potion":
            ((LivingEntity) entity(a[1])).addPotionEffect(new PotionEffect(PotionEffectType.getByName(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])), true);
            return "";
        case "burn":
            Block burning = block(a, 1);
            FurnaceBurnEvent burn = new FurnaceBurnEvent(burning, new ItemStack(Material.COAL), 1600);
            pluginManager.callEvent(burn);
            if (!burn.isCancelled()) {
                Furnace furnace = (Furnace) burning.getState();
                furnace.setBurnTime((short) burn.getBurnTime());
                furnace.update();
            }
            return left(burn) + " burnTime=" + burn.getBurnTime();
        case "smelt":
            Block smelting = block(a, 1);
            Furnace furnace = (Furnace) smelting.getState();
            if (furnace.getInventory().getSmelting() == null) furnace.getInventory().setSmelting(new ItemStack(Material.IRON_ORE, 64));
            FurnaceSmeltEvent smelt = new FurnaceSmeltEvent(smelting, furnace.getInventory().getSmelting(), new ItemStack(Material.IRON_INGOT));
            pluginManager.callEvent(smelt);
            if (!smelt.isCancelled()) furnace.setCookTime((short) 0);
            furnace.update();
            return left(smelt);
        case "spawner":
            Block spawnerBlock = block(a, 1);
            // Always a zombie, whatever type the spawner holds, where a real spawner spawns its
            // configured type.
            CraftCreature spawned = new CraftCreature("Zombie", spawnerBlock.getLocation().add(0.5, 1, 0.5));
            SpawnerSpawnEvent spawn = new SpawnerSpawnEvent(spawned, (CreatureSpawner) spawnerBlock.getState());
            pluginManager.callEvent(spawn);
            if (!spawn.isCancelled()) world.addEntity(spawned);
            return left(spawn);
        case "unload":
            world.unloadChunk(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            return "";
        case "load":
            world.loadChunk(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            return "";
        case "show":
            return a.length > 2 ? show(block(a, 1)) : show(entity(a[1]));
        case "reload":
            pluginManager.clearPlugins();
            loadPlugins();
            return "Reload complete.";
        case "stop":
            pluginManager.disablePlugins();
            running = false;
            return "Stopped";
        default:
            return "Unknown action: " + a[0];
        }
    }

    private String place(CraftPlayer player, Block block) {
        ItemStack held = player.getInventory().getItem(0);
        if (held == null) return player.getName() + " holds nothing";
        block.setType(held.getType() == Material.WHEAT_SEEDS ? Material.WHEAT : held.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, held, player);
        pluginManager.callEvent(event);
        // A cancelled placement leaves air, whereas Bukkit puts back the block that was there
        // before.
        if (event.isCancelled()) block.setType(Material.AIR);
        else if (held.getAmount() > 1) held.setAmount(held.getAmount() - 1);
        else player.getInventory().setItem(0, null);
        return left(event);
    }

    private String fire(Event event) {
        pluginManager.callEvent(event);
        return left(event);
    }

    private static String left(Event event) {
        return event.getEventName() + (event instanceof Cancellable ? " cancelled=" + ((Cancellable) event).isCancelled() : "");
    }

    private static double distance(Location a, Location b) {
        return Math.sqrt(Math.pow(a.getX() - b.getX(), 2) + Math.pow(a.getY() - b.getY(), 2) + Math.pow(a.getZ() - b.getZ(), 2));
    }

    private String show(Inventory inventory) {
        StringBuilder text = new StringBuilder("Inventory '" + stripColor(inventory.getTitle()) + "'");
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            text.append("\n  ").append(i).append(": ").append(item.getType()).append(" x").append(item.getAmount());
            if (meta != null && meta.hasDisplayName()) text.append(" '").append(stripColor(meta.getDisplayName())).append("'");
            if (meta != null && meta.hasLore()) text.append(" ").append(stripColor(String.join(" | ", meta.getLore())));
        }
        return text.toString();
    }

    private String show(Block block) {
        BlockState state = block.getState();
        String text = block.toString();
        if (state.getData() instanceof Crops) text += " age=" + ((Crops) state.getData()).getState().ordinal();
        if (state instanceof CreatureSpawner) text += " delay=" + ((CreatureSpawner) state).getDelay();
        if (state instanceof Furnace) text += " cookTime=" + ((Furnace) state).getCookTime() + " burnTime=" + ((Furnace) state).getBurnTime();
        return text;
    }

    private String show(Entity entity) {
        String text = entity + " at " + entity.getLocation();
        if (entity instanceof LivingEntity) text += " effects=" + ((LivingEntity) entity).getActivePotionEffects() + " ai=" + ((LivingEntity) entity).hasAI();
        if (entity instanceof CraftCreature) text += " target=" + ((CraftCreature) entity).getTarget();
        if (entity instanceof CraftPlayer) {
            CraftPlayer player = (CraftPlayer) entity;
            text += " allowFlight=" + player.getAllowFlight() + " flying=" + player.isFlying() + " level=" + player.getLevel() + " money="
                    + vault.getEconomy().getBalance(player) + " particles=" + player.getHandle().playerConnection.getParticles();
        }
        return text;
    }

    private Location location(String[] a, int from) {
        return new Location(worlds.get(0), Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]),
                a.length > from + 3 ? Float.parseFloat(a[from + 3]) : 0, a.length > from + 4 ? Float.parseFloat(a[from + 4]) : 0);
    }

    private Block block(String[] a, int from) {
        int[] c = ints(a, from, 3);
        return worlds.get(0).getBlockAt(c[0], c[1], c[2]);
    }

    private static int[] ints(String[] a, int from, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = Integer.parseInt(a[from + i]);
        return values;
    }

    public CraftPlayer player(String name) {
        CraftPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    /** A player by name, or any entity by #id. */
    public Entity entity(String name) {
        if (!name.startsWith("#")) return player(name);
        for (Entity entity : worlds.get(0).getEntities()) {
            if (("#" + ((CraftEntity) entity).getEntityId()).equals(name)) return entity;
        }
        throw new IllegalArgumentException("No entity " + name);
    }

    /** Runs a command line as the sender through the plugin that declares its name or alias. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ");
        for (Plugin plugin : pluginManager.getPlugins()) {
            for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
                Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
                // Matched commands go straight to onCommand, whereas Bukkit's PluginCommand first
                // checks the command's permission and sends its usage message when onCommand
                // returns false. Aliases here also match case-sensitively, while Bukkit lowercases
                // the label.
                if (command.getKey().equalsIgnoreCase(parts[0]) || (aliases instanceof List && ((List<?>) aliases).contains(parts[0]))
                        || parts[0].equals(aliases)) {
                    ((JavaPlugin) plugin).onCommand(sender, new Command(command.getKey()), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                    return;
                }
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    /** A permission nobody was given takes its plugin.yml default; one no plugin declares is for ops. */
    public boolean permissionDefault(String permission, boolean op) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            for (Map.Entry<String, Map<String, Object>> declared : plugin.getDescription().getPermissions().entrySet()) {
                if (!declared.getKey().equalsIgnoreCase(permission)) continue;
                // A declared entry without a default key becomes "null" and so false here, and
                // only true, op, not op and !op are read. Bukkit treats a missing default as op
                // and also accepts spellings such as notop or isop.
                String value = String.valueOf(declared.getValue() == null ? "op" : declared.getValue().get("default")).toLowerCase();
                return value.equals("true") || (value.equals("op") && op) || ((value.equals("not op") || value.equals("!op")) && !op);
            }
        }
        return op;
    }

    public static String stripColor(String text) {
        // Only lower-case codes are stripped, whereas Bukkit's ChatColor.stripColor matches them
        // case-insensitively.
        return text == null ? null : text.replaceAll("\u00A7[0-9a-fk-orx]", "");
    }

    /** The console: every permission; what it receives is printed and kept. */
    public static class Console implements CommandSender {
        private final List<String> messages = new CopyOnWriteArrayList<>();

        public List<String> getMessages() {
            return messages;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println(stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            // Always true here, while Bukkit's console is an op, so a permission whose default is
            // false or not op still answers false unless it was set.
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    @Override
    public String getName() {
        // A fixed name, where CraftBukkit returns "CraftBukkit".
        return "BukkitStandIn";
    }

    @Override
    public String getVersion() {
        return "git-BukkitStandIn (MC: 1.16.5)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.16.5-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here, where CraftBukkit returns the online-mode setting from
        // server.properties.
        return false;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public Collection<CraftPlayer> getOnlinePlayers() {
        // This is a snapshot copy, while CraftBukkit returns an unmodifiable live view of the
        // online players.
        return new ArrayList<>(players.values());
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public Console getConsoleSender() {
        return console;
    }

    @Override
    public int broadcast(String message, String permission) {
        int count = 0;
        for (CraftPlayer player : players.values()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count + 1;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }
}
