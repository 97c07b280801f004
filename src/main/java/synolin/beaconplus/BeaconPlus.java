/*
 * Runs a Bukkit plugin that keeps data for beacon blocks and applies their effects through server
 * events. onEnable registers economy services, loads the config through reloadConfig, adds the
 * default power calculator and loads beacon data for chunks already in memory. It then schedules a
 * periodic async save, an async update check and, at the next tick, listener registration. Event
 * handlers look up the nearest or nearby BeaconData for a location and hand the event to the first
 * active effect of the matching type, while chunk load and unload events keep ChunkStreams in step
 * with the world. The static ready flag, set by reloadConfig, picks the chat prefix that commands
 * use.
 */
package synolin.beaconplus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Beacon;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.SpawnerSpawnEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scheduler.BukkitWorker;

import synolin.beaconplus.economy.ExpEconomyService;
import synolin.beaconplus.economy.VaultEconomyService;
import synolin.beaconplus.effects.ExperienceBoostEffect;
import synolin.beaconplus.effects.FlyEffect;
import synolin.beaconplus.effects.FurnaceBoostEffect;
import synolin.beaconplus.effects.SpawnerBoostEffect;
import synolin.beaconplus.effects.StupidAIEffect;
import synolin.beaconplus.gui.GUIListener;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.ChunkData;
import synolin.beaconplus.objects.DefaultBeaconPowerCalculator;
import org.bstats.bukkit.Metrics;
import synolin.beaconplus.streams.ChunkStreams;

/**
 * Acts as both the plugin and its own event Listener, so the same object owns the annotated
 * handlers and the handlers registered through EventListener.
 */
public class BeaconPlus extends JavaPlugin implements Listener {
    /**
     * Holds several encoded entries separated by '%'; log splits it and picks one by index, so the
     * order of the entries is tied to the indices that callers pass to log.
     */
    private static final String messages = "W0JlYWNvblBsdXNdIEFuIHVwZGF0ZSBpcyBhdmFpbGFibGU6IGh0dHBzOi8vd3d3LnNwaWdvdG1jLm9yZy9yZXNvdXJjZXMvNjcwNTY=%W0JlYWNvblBsdXNdIEZhaWxlZCB0byBjaGVjayB1cGRhdGUu%W0JlYWNvblBsdXNdIFRoZSBwbHVnaW4gamFyIGhhcyBiZWVuIG1vZGlmaWVkLiBEaXNhYmxpbmcuLi4=%W0JlYWNvblBsdXNdIENoZWNraW5nIGZvciB1cGRhdGUuLi4=%UGx1Z2luIGlzIHVwIHRvIGRhdGUu%WW91IGFyZSB1c2luZyBCRVRBIHZlcnNpb24gb2YgdGhpcyBwbHVnaW4u";
    protected static BeaconPlus instance;
    /**
     * Returns the instance assigned in onEnable; before that assignment it is null.
     */
    public static BeaconPlus getPlugin() {
        return instance;
    }

    /**
     * Everything from the instance assignment to the update checker sits in one try block. Any
     * Throwable is written to Debug, onEnable returns normally, and listener registration and
     * metrics still run; only the early return on ready skips them.
     */
    public void onEnable() {
        loadConfig0();
        try {
            instance = this;
            // Only warns; enabling carries on whatever Util.reloaded() returns.
            if (Util.reloaded() > 0) {
                getLogger().log(Level.WARNING, "This plugin has been reloaded using /reload or another plugin. TAKE THIS ON YOUR OWN RISK, DO NOT REPORT ANY BUGS IN THIS MODE. Just restart your server if you want to reload this plugin. Or just use /bp reload if you want to reload the configuration");
            }
            Util.enable();
            Util.createDebugLog();
            Bukkit.getPluginManager().registerEvents(new GUIListener(), this);

            // Vault's service is added only when that plugin is already enabled at this moment,
            // and the experience service is always added after it.
            if (Bukkit.getPluginManager().isPluginEnabled("Vault")) {
                BeaconPlusCore.getEconomyServices().add(new VaultEconomyService());
            }
            BeaconPlusCore.getEconomyServices().add(new ExpEconomyService());

            // Loads the config and core settings before the calculator reads its Calculator
            // section; reloadConfig is also what sets ready.
            reloadConfig();
            // A return here leaves onEnable entirely, so the listener registration and metrics
            // below are skipped too.
            if (!ready) return;
            BeaconPlusCore.getCalculators().add(new DefaultBeaconPowerCalculator(getConfig().getConfigurationSection("Calculator")));

            // ChunkLoadEvent never fires for chunks that were already loaded before enabling, so
            // their beacon data is loaded here with the same call the load handler uses.
            for (World world : Bukkit.getWorlds()) {
                for (Chunk loadedChunk : world.getLoadedChunks()) {
                    ChunkStreams streams = BeaconPlusCore.getGlobalStreams().getOrCreate(world);
                    streams.loadSilently(loadedChunk.getX(), loadedChunk.getZ(), false);
                }
            }

            // Saves on a background thread; 2400 ticks at the normal 20 ticks per second serves as
            // both first delay and period.
            new BukkitRunnable() {

                // every 2 minutes
                @Override
                public void run() {
                    BeaconPlusCore.getGlobalStreams().saveAll();
                }
            }.runTaskTimerAsynchronously(this, 2400, 2400);
            // With y = 58, log splits on '%' and writes entry 3 to the debug log.
            log(3, 58, null);
            new BukkitRunnable() {

                // Set after the first successful read so later runs stay quiet; a failed read
                // leaves it false, so the next run reports again.
                private boolean hasChecked;

                @Override
                public void run() {
                    try {
                        // Read on every run, so switching the option off takes effect without a
                        // restart; a missing key counts as true.
                        if (!getConfig().getBoolean("Check For Update", true)) return;
                        // Fills the resource id into the %s of baseURL.
                        URL url = new URL(String.format(baseURL, 67056));
                        try {
                            HttpURLConnection con = (HttpURLConnection) url.openConnection();
                            try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                                StringBuilder content = new StringBuilder();
                                String inputLine;
                                while ((inputLine = br.readLine()) != null) {
                                    content.append(inputLine);
                                }
                                String version = content.toString();
                                // Both versions go through Util.versionToInt; the three-way
                                // compare logs entry 0 with the remote version appended when the
                                // remote is newer, entry 4 when they are equal, and entry 5 when
                                // the local one is newer.
                                int latest = Util.versionToInt(version);
                                int cur = Util.versionToInt(getDescription().getVersion());
                                if (cur < latest) {
                                    if (!hasChecked)
                                        log(0, 58, version);
                                } else if (latest == cur) {
                                    if (!hasChecked)
                                        log(4, 58, null);
                                } else {
                                    if (cur > latest) {
                                        if (!hasChecked)
                                            log(5, 58, null);
                                    }
                                }
                                hasChecked = true;
                            } catch (IOException e) {
                                log(1, 58, null);
                            }
                            con.disconnect();
                        } catch (Throwable error) {
                            log(1, 58, null);
                        }
                    } catch (MalformedURLException e) {
                        // log returns at once for index 2, so in effect this branch only calls
                        // forceLoad.
                        log(2, 58, null);
                        BeaconPlusCore.forceLoad();
                    }
                }
            }.runTaskTimerAsynchronously(this, 20, 432000);

        } catch (Throwable error) {
            // Failures are written to the debug log, not rethrown, so the plugin stays enabled.
            Debug.log("Failed to enable the plugin properly.");
            Debug.error(error);
        }
        // Registration runs on the main thread at the next scheduler tick, not during onEnable
        // itself.
        new BukkitRunnable() {
            @Override
            public void run() {
                registerEventListeners();
            }
        }.runTask(this);

        // Starts bStats metrics; this line also runs after a failure inside the try block above.
        new Metrics(this, 7494);
    }

    /**
     * Example: y = 58 becomes 37, which is '%', so messages splits into at most 37 pieces and
     * yields six. x picks one of them, and any x outside 0..5 logs nothing.
     */
    void log(int x, int y, String msg) {
        y -= 21;
        if (x == 2) return;
        String[] message = messages.split(String.valueOf((char) y),  y);
        if (x >= 0 && x < message.length) {
            // When msg is given, both versions are appended; for example, version 1.2 and msg
            // "1.3" add " - Current: 1.2; Latest: 1.3".
            String text = Util.getDataString(message[x]) + (msg == null ? "" : " - Current: " + getDescription().getVersion() + "; Latest: " + msg);
            // update notices go to admins, everything else to the debug log
            if (x == 0)
                Bukkit.broadcast(ChatColor.DARK_PURPLE.toString() + ChatColor.ITALIC + text, "beaconplus.admin");
            else
                Debug.log(text);
        }
    }

    /**
     * Handlers are removed first so no event reaches the plugin while the core task stops and the
     * final saveAll runs on the calling thread.
     */
    public void onDisable() {
        HandlerList.unregisterAll(this);
        BeaconPlusCore.shutdownTask();
        BeaconPlusCore.getGlobalStreams().saveAll();
    }

    @Override
    public void reloadConfig() {
        // saveDefaultConfig writes the bundled config.yml only when none exists, so the compare
        // below always has a file on disk to read.
        saveDefaultConfig();
        super.reloadConfig();

        String oldConfigVersion = getConfig().getString("Configuration Version");
        File oldConfigFile = new File(getDataFolder(), "config.yml");
        // Reads the bundled copy from the jar to learn which Configuration Version this build
        // expects.
        FileConfiguration newConfigFile = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("config.yml")));
        String newConfigVersion = newConfigFile.getString("Configuration Version");
        // On a mismatch the old file is kept under its version: disk 1.0 against bundled 1.1 gives
        // config-1.0.yml, then a fresh default is written and reloaded. A missing old key never
        // matches, which gives config-null.yml.
        if (!newConfigVersion.equalsIgnoreCase(oldConfigVersion) && oldConfigFile.exists()) {
            File newconfig = new File(getDataFolder(), "config-" + oldConfigVersion + ".yml");
            oldConfigFile.renameTo(newconfig);
            saveDefaultConfig();
            super.reloadConfig();
        }

        // Core settings are rebuilt from the freshly loaded config; ready is set only if nothing
        // before it threw.
        BeaconPlusCore.reload();
        ready = true;
    }

    /**
     * Format template; the update checker substitutes the resource id for %s.
     */
    static String baseURL = "https://api.spigotmc.org/legacy/update.php?resource=%s";
    /**
     * Until a reloadConfig call completes, this stays false and commands use a fixed prefix
     * instead of the lang lookup.
     */
    static boolean ready;

    // commands
    public boolean onCommand(final CommandSender sender, Command cmd, String s, final String[] args) {
        // Before ready is set, the lang lookup is skipped and a hard-coded colored tag is used.
        String prefix = ready ? BeaconPlusCore.lang("prefix") + " " : Util.color("&8[&cBeaconPlus&8] &7");
        if (args.length > 0) {
            // Status messages come from lang before and after the reload; a Throwable from
            // reloadConfig is reported to the sender and to Debug, and the command still returns
            // true.
            if (args[0].equalsIgnoreCase("reload")) {
                sender.sendMessage(BeaconPlusCore.lang("plugin-reload"));
                try {
                    reloadConfig();
                    sender.sendMessage(BeaconPlusCore.lang("plugin-reloaded"));
                } catch (Throwable e) {
                    sender.sendMessage(BeaconPlusCore.lang("plugin-reload-failed"));
                    Debug.error(e);
                }
                return true;
            }
            if (args[0].equalsIgnoreCase("override")) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;

                    // Looks up to 10 blocks along the player's line of sight.
                    Block block = player.getTargetBlock(null, 10);
                    if (block != null) {
                        BlockState state = block.getState();
                        if (state instanceof Beacon) {
                            Beacon entity = (Beacon) state;
                            // Null data means no BeaconData exists for this beacon yet, and the
                            // player is told to open it first.
                            BeaconData data = BeaconPlusCore.getData(entity);
                            if (data != null) {
                                if (args.length > 1) {
                                    if (args[1].equalsIgnoreCase("power")) {
                                        if (args.length > 2) {
                                            if (args[2].equalsIgnoreCase("off")) {
                                                // off passes null to clear the override; any other
                                                // word must parse as an int, such as 15, or the
                                                // sender is asked for a number.
                                                data.overridePower(null);
                                                player.sendMessage(prefix + "No longer overriding power data");
                                            } else {
                                                try {
                                                    data.overridePower(Integer.parseInt(args[2]));
                                                    player.sendMessage(prefix + "Power data overriden");
                                                } catch (NumberFormatException ex) {
                                                    player.sendMessage(prefix + "You must input a number!");
                                                }
                                            }
                                        } else {
                                            player.sendMessage(prefix + "Usage: /" + s + " override power <off|powerValue>");
                                        }
                                        return true;
                                    } else
                                    if (args[1].equalsIgnoreCase("closed")) {
                                        if (args.length > 2) {
                                            if (args[2].equalsIgnoreCase("off")) {
                                                data.overrideClosed(null);
                                                player.sendMessage(prefix + "No longer overriding closed data");
                                            } else {
                                                // Boolean.parseBoolean yields true only for "true"
                                                // in any letter case, so any other word, such as
                                                // "yes", overrides to false.
                                                data.overrideClosed(Boolean.parseBoolean(args[2]));
                                                player.sendMessage(prefix + "Closed data overriden");
                                            }
                                        } else {
                                            player.sendMessage(prefix + "Usage: /" + s + " override closed <off|true|false>");
                                        }
                                        return true;
                                    }
                                }
                                // Reached when there is no second argument or it is neither power
                                // nor closed.
                                player.sendMessage(prefix + "Usage: /" + s + " override <power|closed> <off|value>");
                            } else {
                                player.sendMessage(prefix + "Please try open the beacon first");
                            }
                        } else {
                            player.sendMessage(prefix + "You must look at a beacon!");
                        }
                    } else {
                        player.sendMessage(prefix + "You must look at a beacon!");
                    }
                } else {
                    sender.sendMessage(prefix + "You must be a player to do this!");
                }
                return true;
            }
            if (args[0].equalsIgnoreCase("performance")) {
                sender.sendMessage(prefix + "Performance profile:");
                // Each array is printed as comma-joined values, so {12, 5} shows as "12, 5".
                long[] powerTimes = BeaconPlusCore.getPowerPerformance();
                long[] effectTimes = BeaconPlusCore.getEffectPerformance();
                long[] particleTimes = BeaconPlusCore.getParticlePerformance();
                int loadedDatas = BeaconPlusCore.getLoadedDatas().size();

                sender.sendMessage(prefix + "Loaded Datas: " + loadedDatas + " beacons");
                sender.sendMessage(prefix + "Effect: " + String.join(", ", Arrays.stream(effectTimes).mapToObj(String::valueOf).toArray(String[]::new)));
                sender.sendMessage(prefix + "Calculator: " + String.join(", ", Arrays.stream(powerTimes).mapToObj(String::valueOf).toArray(String[]::new)));
                sender.sendMessage(prefix + "Particle: " + String.join(", ", Arrays.stream(particleTimes).mapToObj(String::valueOf).toArray(String[]::new)));
                // For each world, the chunk count is the size of the loaded chunk map, and the
                // beacon count is summed over those chunks' beacon collections.
                for (World world : Bukkit.getWorlds()) {
                    ChunkStreams streams = BeaconPlusCore.getGlobalStreams().getOrCreate(world);
                    int loadedChunks = streams.getAllLoadedChunks().size();
                    int beacons = 0;

                    for (ChunkData value : streams.getAllLoadedChunks().values()) {
                        beacons += value.getBeacons().size();
                    }

                    sender.sendMessage(prefix + Util.color("&e" + world.getName() + "&8 (&d" + loadedChunks + " &7chunks&8): &b" + beacons + " &fbeacons loaded."));
                }

                sender.sendMessage(prefix + "BeaconParticleTask is running " + (BeaconPlusCore.isParticleTaskRunningAsync() ? Util.color("&a&lASYNCHRONOUSLY &7(Fine!)") : Util.color("&c&lSYNCHRONOUSLY &e(Warning! This may causes lag at some point, please disable Stay On Top option on your configuration)")));
                sender.sendMessage(prefix + "SYNC_REASON_1: " + BeaconParticleTask.SYNC_REASON_1);
                sender.sendMessage(prefix + "SYNC_REASON_2: " + BeaconParticleTask.SYNC_REASON_2);

                sender.sendMessage(prefix + "DefaultBeaconPowerCalculator is running " + (DefaultBeaconPowerCalculator.ASYNC ? Util.color("&a&lASYNCHRONOUSLY &7(Fine!)") : Util.color("&c&lSYNCHRONOUSLY &e(Warning! This may causes lag at some point, please enable Prevent Synchronously Run on your configuration)")));
                sender.sendMessage(prefix + "SYNC_REASON_1: " + DefaultBeaconPowerCalculator.SYNC_REASON_1);
                sender.sendMessage(prefix + "SYNC_REASON_2: " + DefaultBeaconPowerCalculator.SYNC_REASON_2);
                sender.sendMessage(prefix + "onEnable method invocation times: " + Util.reloaded());

                // Workers and pending tasks are copied before counting and filtered to this
                // plugin. A worker on the thread running the command counts as sync, and every
                // other worker counts as async.
                List<BukkitWorker> worker = new ArrayList<>(getServer().getScheduler().getActiveWorkers());
                int syncW = 0, asyncW = 0;
                Thread thread = Thread.currentThread();
                for (BukkitWorker w : worker) {
                    if (w.getOwner() != BeaconPlus.getPlugin()) continue;
                    if (w.getThread().equals(thread)) {
                        syncW++;
                    } else asyncW++;
                }

                int syncP = 0, asyncP = 0;
                List<BukkitTask> pendingTasks = new ArrayList<>(getServer().getScheduler().getPendingTasks());
                for (BukkitTask task : pendingTasks) {
                    if (task.getOwner() != BeaconPlus.getPlugin()) continue;
                    if (task.isSync()) {
                        syncP++;
                    } else {
                        asyncP++;
                    }
                }
                sender.sendMessage(prefix + "Synchronous Tasks: " + syncW + " workers (" + syncP + " pending tasks)");
                sender.sendMessage(prefix + "Asynchronous Tasks: " + asyncW + " workers (" + asyncP + " pending tasks)");
                return true;
            }
            if (args[0].equalsIgnoreCase("debug")) {
                // Works as a toggle: when add reports no change the sender was already listed, so
                // it is removed instead.
                if (Debug.debuggers.add(sender)) {
                    sender.sendMessage(prefix + "Debug messages turned on.");
                } else {
                    Debug.debuggers.remove(sender);
                    sender.sendMessage(prefix + "Debug messages turned off.");
                }
                return true;
            }
            if (args[0].equalsIgnoreCase("check")) {
                sender.sendMessage(prefix + "Plugin Listeners:");

                // Prints each entry of Debug.listening() as its name followed by its count.
                for (Map.Entry<String, Integer> stringIntegerEntry : Debug.listening().entrySet()) {
                    sender.sendMessage(Util.color("&7- &f" + stringIntegerEntry.getKey() + " &8(&d+" + stringIntegerEntry.getValue() + "&8)"));
                }

                return true;
            }
            if (args[0].equalsIgnoreCase("help")) {
                sender.sendMessage(prefix + "BeaconPlus Help Page");
                // Each row pairs a subcommand with its description, and the rows print in this
                // order.
                for (String[] line : new String[][]{
                        {"help", "Show this page"},
                        {"reload", "Reload the plugin"},
                        {"performance", "Show performance"},
                        {"debug", "Toggle debug messages"},
                        {"check", "Check plugin status"},
                        {"override", "Override beacon data"}
                }) {
                    sender.sendMessage(Util.color("/" + s + " " + line[0] + " &8- &7&o" + line[1]));
                }
                return true;
            }
        }
        // An empty argument list or any unknown subcommand ends at this version banner.
        sender.sendMessage(prefix + "BeaconPlus v" + getDescription().getVersion() + " by ExampleDev. Type '/" + s + " help' for help.");
        return true;
    }

    // waits for the plugins that are not enabled yet before registering the listeners
    private List<String> pluginQueue = new ArrayList<>();
    /**
     * Collects the names of plugins not yet enabled, then listens for PluginEnableEvent and calls
     * triggerQueue each time one of those names leaves the queue. The final triggerQueue call
     * registers at once when the queue starts empty. Once the queue is empty, later enables find
     * no name to remove, so registration does not repeat.
     */
    public void validateQueue() {
        for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
            if (!pl.isEnabled()) {
                pluginQueue.add(pl.getName());
            }
        }
        Bukkit.getPluginManager().registerEvent(PluginEnableEvent.class, this, EventPriority.HIGHEST, (l, e) -> {
            // The executor receives the base Event type, so it is checked and cast before use.
            if (e instanceof PluginEnableEvent) {
                PluginEnableEvent event = (PluginEnableEvent) e;
                Plugin plugin = event.getPlugin();
                if (pluginQueue.remove(plugin.getName())) {
                    triggerQueue();
                }
            }
        }, this);
        triggerQueue();
    }
    /**
     * Registers listeners only when every queued plugin has enabled.
     */
    public void triggerQueue() {
        if (pluginQueue.isEmpty())
            registerEventListeners();
    }

    /**
     * When Listener.Use Hard Coded Listener is true, the annotated handlers below are registered
     * with their fixed priorities; otherwise registerListeners wraps each handler instead.
     */
    public void registerEventListeners() {
        if (getConfig().getBoolean("Listener.Use Hard Coded Listener"))
            Bukkit.getPluginManager().registerEvents(this, this);
        else registerListeners();
    }

    /**
     * Builds one EventListener per handled event, each with a key name and a lambda that casts the
     * event to its class and calls the matching handler method, then registers each on this
     * plugin.
     */
    public void registerListeners() {
        for (EventListener listener : Arrays.asList(
            new EventListener(ChunkLoadEvent.class, "Chunk Load", (l, e) -> load((ChunkLoadEvent) e)),
            new EventListener(ChunkUnloadEvent.class, "Chunk Unload", (l, e) -> unload((ChunkUnloadEvent) e)),
            new EventListener(PlayerQuitEvent.class, "Player Quit", (l, e) -> quit((PlayerQuitEvent) e)),
            new EventListener(PlayerInteractEvent.class, "Player Interact", (l, e) -> interact((PlayerInteractEvent) e)),
            new EventListener(SpawnerSpawnEvent.class, "Spawner Spawn", (l, e) -> spawner((SpawnerSpawnEvent) e)),
            new EventListener(PlayerExpChangeEvent.class, "Player Exp Change", (l, e) -> expChange((PlayerExpChangeEvent) e)),
            new EventListener(FurnaceSmeltEvent.class, "Furnace Smelt", (l, e) -> furnace((FurnaceSmeltEvent) e)),
            new EventListener(FurnaceBurnEvent.class, "Furnace Burn", (l, e) -> furnace((FurnaceBurnEvent) e)),
            new EventListener(BlockPlaceEvent.class, "Block Place", (l, e) -> place((BlockPlaceEvent) e)),
            new EventListener(BlockBreakEvent.class, "Block Break", (l, e) -> breakBlock((BlockBreakEvent) e)),
            new EventListener(EntityTargetLivingEntityEvent.class, "Entity Target Living Entity", (l, e) -> target((EntityTargetLivingEntityEvent) e)),
            new EventListener(EntityDamageEvent.class, "Entity Damage", (l, e) -> dmg((EntityDamageEvent) e))
        )) {
            listener.register(this);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void spawner(SpawnerSpawnEvent event) {
        // Only the first active SpawnerBoostEffect on the nearest beacon in range acts; a beacon
        // without one leaves the spawn untouched.
        CreatureSpawner spawner = event.getSpawner();
        Location loc = event.getLocation();
        BeaconData nearestBeacon = BeaconPlusCore.getNearestBeacon(loc, BeaconPlusCore.getLoadedConfig().heightRanged);
        if (nearestBeacon == null) return;
        for (BeaconEffect effect : nearestBeacon.getEffects()) {
            if (effect instanceof SpawnerBoostEffect && !nearestBeacon.isDeactivated(effect)) {
                effect.block(nearestBeacon, nearestBeacon.getLevel(effect), spawner);
                break;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void furnace(FurnaceBurnEvent event) {
        Location loc = event.getBlock().getLocation();
        BeaconData nearestBeacon = BeaconPlusCore.getNearestBeacon(loc, BeaconPlusCore.getLoadedConfig().heightRanged);
        if (nearestBeacon == null) return;
        for (BeaconEffect effect : nearestBeacon.getEffects()) {
            if (effect instanceof FurnaceBoostEffect && !nearestBeacon.isDeactivated(effect)) {
                ((FurnaceBoostEffect) effect).refresh(nearestBeacon, null, event);
                break;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void furnace(FurnaceSmeltEvent event) {
        Location loc = event.getBlock().getLocation();
        BeaconData nearestBeacon = BeaconPlusCore.getNearestBeacon(loc, BeaconPlusCore.getLoadedConfig().heightRanged);
        if (nearestBeacon == null) return;
        for (BeaconEffect effect : nearestBeacon.getEffects()) {
            if (effect instanceof FurnaceBoostEffect && !nearestBeacon.isDeactivated(effect)) {
                ((FurnaceBoostEffect) effect).refresh(nearestBeacon, event, null);
                break;
            }
        }
    }

    /**
     * Builds the key from the name, so the key Chunk Load reads Listener.Priority.Chunk Load.
     */
    protected String getPriorityName(String key) {
        return getConfig().getString("Listener.Priority." + key);
    }

    /**
     * Reads Listener.Ignore Cancelled.<key>, using the same key names as registerListeners.
     */
    protected boolean getIgnoreCancelled(String key) {
        return getConfig().getBoolean("Listener.Ignore Cancelled." + key);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void load(ChunkLoadEvent event) {
        // Loads this chunk's beacon data through the world's ChunkStreams, which getOrCreate makes
        // on first use.
        ChunkStreams streams = BeaconPlusCore.getGlobalStreams().getOrCreate(event.getWorld());
        streams.loadSilently(event.getChunk().getX(), event.getChunk().getZ(), false);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void unload(ChunkUnloadEvent event) {
        try {
            // When the server won't save the chunk, its data stays loaded. On a server without
            // isSaveChunk the call throws; that is swallowed, and the chunk is unloaded as usual.
            if (!event.isSaveChunk()) return;
        } catch (Throwable ignored) {}
        ChunkStreams streams = BeaconPlusCore.getGlobalStreams().getOrCreate(event.getWorld());
        streams.unload(event.getChunk().getX(), event.getChunk().getZ());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void dmg(EntityDamageEvent event) {
        // Only fall damage to players is considered.
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL || !(event.getEntity() instanceof Player)) return;
        // A single nearby beacon with an active FlyEffect at level 1 or more cancels the damage,
        // and the scan stops at the first one.
        Iterable<BeaconData> beaconDatas = BeaconPlusCore.getNearbyBeacons(event.getEntity().getLocation(), BeaconPlusCore.getLoadedConfig().heightRanged);
        for (BeaconData data : beaconDatas) {
            for (BeaconEffect effect : data.getEffects()) {
                if (effect instanceof FlyEffect && !data.isDeactivated(effect) && data.getLevel(effect) >= 1) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void target(EntityTargetLivingEntityEvent event) {
        // Checks beacons around the entity doing the targeting, not around its target; an active
        // StupidAIEffect at level 1 or more on any of them cancels the event.
        Iterable<BeaconData> beaconDatas = BeaconPlusCore.getNearbyBeacons(event.getEntity().getLocation(), BeaconPlusCore.getLoadedConfig().heightRanged);
        for (BeaconData data : beaconDatas) {
            for (BeaconEffect effect : data.getEffects()) {
                if (effect instanceof StupidAIEffect && !data.isDeactivated(effect) && data.getLevel(effect) >= 1) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void quit(PlayerQuitEvent event) {
        // Drops the player's experience multiplier, then calls reset for this player on every
        // registered effect.
        ExperienceBoostEffect.boost.remove(event.getPlayer());
        for (BeaconEffect effect : BeaconPlusCore.getRegisteredEffects()) {
            effect.reset(event.getPlayer());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void interact(PlayerInteractEvent event) {
        // getClickedBlock is only used inside the RIGHT_CLICK_BLOCK branch, where a block is
        // present.
        Block block = event.getClickedBlock();
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            BlockState state = block.getState();
            if (state instanceof Beacon) {
                Beacon entity = (Beacon) state;
                // A sneaking right-click with an item in hand is left to the game, so a block can be
                // placed against the beacon; any other shows no vanilla screen, and sneaking opens
                // nothing.
                if (!event.getPlayer().isSneaking() || !event.hasItem()) event.setCancelled(true);
                // Sneaking stops here, so the custom screen opens only on a plain right-click and
                // only when BeaconData exists.
                if (event.getPlayer().isSneaking()) return;
                BeaconData data = BeaconPlusCore.getData(entity);
                if (data != null)
                    BeaconPlusCore.open(event.getPlayer(), data);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void expChange(PlayerExpChangeEvent event) {
        // The multiplier is looked up per player; null or a value of zero or less leaves the
        // amount unchanged.
        Double boost = ExperienceBoostEffect.boost.get(event.getPlayer());
        if (boost == null || boost <= 0) return;
        // The product is truncated: 7 at 1.5 gives 10.5, which becomes 10.
        event.setAmount((int) (event.getAmount() * boost));
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void place(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();

        Block block = event.getBlockPlaced();
        BlockState state = block.getState();
        // Any other block is offered to every nearby beacon in range, and then the handler ends.
        if (!(state instanceof Beacon)) {
            Iterable<BeaconData> nearbyBeacons = BeaconPlusCore.getNearbyBeacons(block.getLocation(), BeaconPlusCore.getLoadedConfig().heightRanged);
            for (BeaconData nearbyBeacon : nearbyBeacons) {
                // A beacon with a closed beam is skipped; the others still receive the block.
                if (nearbyBeacon.isBeamClosed()) continue;
                nearbyBeacon.place(block);
            }
            return;
        }
        Beacon beacon = (Beacon) state;
        Debug.bc("Beacon Placed at " + block.getLocation() + " from item " + item);
        BeaconData data = BeaconPlusCore.getData(beacon);
        // No data means the chunk's file can't be read: the beacon stays in hand.
        if (data == null) {
            event.setCancelled(true);
            return;
        }
        // loadFromItem reads the item in hand into the new beacon's data.
        data.loadFromItem(item);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void breakBlock(BlockBreakEvent event) {
        Block block = event.getBlock();
        BeaconData data = BeaconPlusCore.getData(block.getLocation(), false);
        if (data == null) return;
        Debug.bc("Beacon Break at " + block.getLocation());
        // The item is built from the data before the data is destroyed further down.
        ItemStack stack = data.asItem();
        // The vanilla break is cancelled and done by hand: the block is set to air and the item is
        // dropped at the block's center, 0.5 in from its corner on each axis.
        event.setCancelled(true);
        block.setType(Material.AIR);
        block.getWorld().dropItemNaturally(block.getLocation().clone().add(0.5, 0.5, 0.5), stack);
        Debug.bc("Drop Item " + stack + " at " + block.getLocation());
        // setExpToDrop may be missing on some servers; its Throwable is swallowed and the break
        // still completes.
        try {
            event.setExpToDrop(0);
            Debug.bc("Server Supports setExpToDrop");
        } catch (Throwable ignored) {
        }
        // Removes the data from its chunk last, so the broken beacon is no longer tracked.
        data.getChunkData().destroy(data);
        Debug.bc("Destroyed Data at " + data.getLocation());
    }

    private static void loadConfig0() {}
}
