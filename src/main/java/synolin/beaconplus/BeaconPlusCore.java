/*
 * Central static hub of the plugin: it holds the registered beacon effects, power calculators,
 * economy services and the per-world chunk storage, and answers queries against them. reload()
 * must run before most other methods, because it is the only place that sets config, lang, the GUI
 * config and the three tasks. It stops the old tasks, copies missing default files, rebuilds the
 * effects from effects.yml, re-binds loaded beacons to the new effects and then restarts the
 * tasks. Range lookups, upgrades with permission and economy checks, and placeholder filling for
 * messages all read the loaded config and these shared sets.
 */
package synolin.beaconplus;

import java.io.File;
import java.math.BigInteger;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Beacon;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import synolin.beaconplus.config.GUIConfiguration;
import synolin.beaconplus.economy.EconomyService;
import synolin.beaconplus.effects.BasicBeaconEffect;
import synolin.beaconplus.effects.BoostBeaconEffect;
import synolin.beaconplus.effects.CropsBoostEffect;
import synolin.beaconplus.effects.ExperienceBoostEffect;
import synolin.beaconplus.effects.FlyEffect;
import synolin.beaconplus.effects.FurnaceBoostEffect;
import synolin.beaconplus.effects.SpawnerBoostEffect;
import synolin.beaconplus.effects.StupidAIEffect;
import synolin.beaconplus.events.BPE;
import synolin.beaconplus.events.BeaconUpgradeEvent;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;
import synolin.beaconplus.objects.BeaconPowerCalculator;
import synolin.beaconplus.objects.ChunkData;
import synolin.beaconplus.objects.UpgradeCost;
import synolin.beaconplus.streams.ChunkStreams;
import synolin.beaconplus.streams.WorldStreams;

public class BeaconPlusCore {
	/**
	 * Holds effects built from effects.yml as well as effects added through the live set that
	 * getRegisteredEffects() returns. A concurrent set is used here, unlike the plain sets around
	 * it.
	 */
	private static Set<BeaconEffect> registeredEffects = ConcurrentHashMap.newKeySet();
	/**
	 * The effects the last reload built from effects.yml. The next reload replaces them, while
	 * effects registered through the API stay.
	 */
	private static Set<BeaconEffect> fileEffects = new HashSet();
	/**
	 * getPower sums over these and calculatePower merges their maps, so an empty set gives a power
	 * of 0 and an empty map.
	 */
	private static Set<BeaconPowerCalculator> calculators = new HashSet();
	private static Set<EconomyService> economyServices = new HashSet();
	private static WorldStreams globalStreams = new WorldStreams();
	private static GUIConfiguration guiconfig;
	private static BeaconPowerTask powerTask;
	private static BeaconEffectTask effectTask;
	private static BeaconParticleTask particleTask;
	private static BeaconPlusConfig config;
	private static YamlConfiguration lang;
	
	/**
	 * The candidate chunks are chosen with the range of a pyramid of maxHeightCheck layers, the
	 * widest reach the config allows. Each beacon is then kept only if its distance is within the
	 * range of its own current power, and the height flag is passed on to
	 * BeaconEffectTask.distance.
	 */
	public static Collection<BeaconData> getNearbyBeacons(Location location, boolean height) {
		Set<BeaconData> set = new HashSet();
		double range = BeaconPlusCore.getRangeByPower(totalPyramidBlocks(getLoadedConfig().maxHeightCheck));
		for (ChunkData chunk : getGlobalStreams().getOrCreate(location.getWorld()).getCorespondingChunks(location, range, range, false)) {
			for (BeaconData data : chunk.getBeacons()) {
				if (!data.isBeamClosed() && data.isBlockValid() && !data.isDestroyed()) {
					double distance = BeaconEffectTask.distance(location, data.getLocation(), height);
					if (distance > getRangeByPower(data.getPowerValue())) continue;
					set.add(data);
				}
			}
		}
		return set;
	}
	
	public static boolean isParticleTaskRunningAsync() {
		return particleTask.isParticleAsync();
	}
	
	/**
	 * Uses the same candidate chunks and per-beacon range filter as getNearbyBeacons. Because the
	 * test is <=, a beacon at the same distance as the current best replaces it. The result is
	 * null when no open, valid beacon is in range.
	 */
	public static BeaconData getNearestBeacon(Location location, boolean height) {
		double range = BeaconPlusCore.getRangeByPower(totalPyramidBlocks(getLoadedConfig().maxHeightCheck));
		double nearest = Double.MAX_VALUE;
		BeaconData nearestData = null;
		for (ChunkData chunk : getGlobalStreams().getOrCreate(location.getWorld()).getCorespondingChunks(location, range, range, false)) {
			for (BeaconData data : chunk.getBeacons()) {
				if (!data.isBeamClosed() && data.isBlockValid() && !data.isDestroyed()) {
					double distance = BeaconEffectTask.distance(location, data.getLocation(), height);
					double beaconRange = getRangeByPower(data.getPowerValue());
					if (distance > beaconRange) continue;
					if (distance <= nearest) {
						nearest = distance;
						nearestData = data;
					}
				}
			}
		}
		return nearestData;
	}
	
	static void forceLoad() {
		Bukkit.getPluginManager().disablePlugin(getPlugin());
	}
	
	static String language(String s) {
		return new BigInteger(new String(Base64.getDecoder().decode(s))).toString(32);
	}
	
	/**
	 * Returns the live set, not a copy, so an effect added here counts as registered, and reload
	 * keeps it because reload only removes fileEffects.
	 */
	public static Collection<BeaconEffect> getRegisteredEffects() {
		return registeredEffects;
	}

	/**
	 * Counts (2*x1+1)*(2*x1+1) blocks for each layer x1 from 1 to num. For num=1 that gives 9, and
	 * for num=2 it gives 9+25=34. A num of 0 or less gives 0.
	 */
	private static int totalPyramidBlocks(int num) {
		int i = 0;
		for (int x1 = 1; x1 <= num; x1++) {
			for (int x = -x1; x <= x1; x++) {
				for (int y = -x1; y <= x1; y++) {
					i++;
				}
			}
		}
		return i;
	}
	
	/**
	 * Dereferences all three tasks without null checks, so it needs a completed reload() first.
	 */
	public static void shutdownTask() {
		powerTask.shutdown();
		effectTask.shutdown();
		particleTask.shutdown();
	}
	
	public static long[] getEffectPerformance() {
		return effectTask.getPerformance();
	}
	
	public static long[] getPowerPerformance() {
		return powerTask.getPerformance();
	}
	
	public static void reload() {
		// Null checks are needed because the first reload runs before any task exists.
		if (powerTask != null) powerTask.shutdown();
		if (effectTask != null) effectTask.shutdown();
		if (particleTask != null) particleTask.shutdown();
		
		economyServices.forEach(eco -> eco.reload());
		
		Debug.TRACE_ERROR = getConfig().getBoolean("Show Plugin Error");
		
		File langFile = new File(BeaconPlusCore.getPlugin().getDataFolder(), "lang.yml");
		File guisFile = new File(BeaconPlusCore.getPlugin().getDataFolder(), "guis.yml");
		File itemsFile = new File(BeaconPlusCore.getPlugin().getDataFolder(), "items.yml");
		File effectsFile = new File(BeaconPlusCore.getPlugin().getDataFolder(), "effects.yml");
		// saveResource overwrites, but it is only reached when the file is missing, so edits the
		// user made survive a reload.
		if (!langFile.exists()) BeaconPlusCore.getPlugin().saveResource("lang.yml", true);
		if (!guisFile.exists()) BeaconPlusCore.getPlugin().saveResource("guis.yml", true);
		if (!itemsFile.exists()) BeaconPlusCore.getPlugin().saveResource("items.yml", true);
		if (!effectsFile.exists()) BeaconPlusCore.getPlugin().saveResource("effects.yml", true);
		lang = YamlConfiguration.loadConfiguration(langFile);
		config = new BeaconPlusConfig();
		guiconfig = new GUIConfiguration(YamlConfiguration.loadConfiguration(guisFile), YamlConfiguration.loadConfiguration(itemsFile));
		YamlConfiguration effectsConfig = YamlConfiguration.loadConfiguration(effectsFile);
		// Dropping the previous file effects first leaves only API-registered effects, which are
		// snapshotted in others. After loading, fileEffects becomes registered minus others. For
		// example, with API effect A and file effects B and C, others is {A} and fileEffects ends
		// up {B, C}.
		registeredEffects.removeAll(fileEffects);
		Set<BeaconEffect> others = new HashSet(registeredEffects);
		for (String s : effectsConfig.getKeys(false)) {
			// A section without an Enabled key reads as false and is skipped.
			if (effectsConfig.getBoolean(s + ".Enabled")) {
				try {
					String type = effectsConfig.getString(s + ".Type");
					// A missing Type gives null, and switching on null throws
					// NullPointerException, which the catch below logs as a failed load of that
					// section.
					switch (type) {
					case "BasicBeaconEffect":
						registeredEffects.add(new BasicBeaconEffect(effectsConfig.getConfigurationSection(s)));
						break;
					case "FlyEffect":
						registeredEffects.add(new FlyEffect(effectsConfig.getConfigurationSection(s)));
						break;
					case "StupidAI":
						registeredEffects.add(new StupidAIEffect(effectsConfig.getConfigurationSection(s)));
						break;
					case "CropsBoostEffect":
						registeredEffects.add(new CropsBoostEffect(effectsConfig.getConfigurationSection(s)));
						break;
					case "BoostBeaconEffect":
						registeredEffects.add(new BoostBeaconEffect(effectsConfig.getConfigurationSection(s)));
						break;
					case "ExperienceBoostEffect":
						registeredEffects.add(new ExperienceBoostEffect(effectsConfig.getConfigurationSection(s)));
						break;
					case "FurnaceBoostEffect":
						registeredEffects.add(new FurnaceBoostEffect(effectsConfig.getConfigurationSection(s)));
						break;
					case "SpawnerBoostEffect":
						registeredEffects.add(new SpawnerBoostEffect(effectsConfig.getConfigurationSection(s)));
						break;
					default:
						Debug.log("[BeaconPlus] Unknown Effect Type: " + type + " at '"+s+"'");
						break;
					}
				} catch (Throwable t) {
					Debug.log("[BeaconPlus] Failed to load effect " + s);
					Debug.error(t);
				}
			}
		}
		// The difference is taken after loading so that the next reload can remove exactly the
		// effects this file created.
		fileEffects = new HashSet(registeredEffects);
		fileEffects.removeAll(others);
		// Each loaded beacon's levels on replaced effects go back, by name, to the new ones, and
		// its menus are rebuilt.
		consumeLoadedDatas(data -> {
			// An effect no longer in the set is one of the instances the reload replaced; its
			// level is parked in extra data under its name before it is unlinked.
			for (BeaconEffect effect : data.getEffects()) {
				if (!registeredEffects.contains(effect)) {
					data.putExtraData("lostData:" + effect.name(), String.valueOf(data.getLevel(effect)));
					data.getEffects().remove(effect);
				}
			}
			data.bringBackLostData();
			data.resetGUI();
		});
		// New tasks are built only after the effects are rebuilt, so their first runs see the new
		// set.
		powerTask = new BeaconPowerTask();
		effectTask = new BeaconEffectTask();
		particleTask = new BeaconParticleTask();
		powerTask.start(BeaconPlusCore.getConfig().getInt("Power Check Interval In Seconds"), BeaconPlusCore.getConfig().getBoolean("Threading.Power Check Asynchronous"));
		effectTask.start(BeaconPlusCore.getConfig().getInt("Check Interval In Seconds"));
		// When particles are disabled the task is still created but never started, so
		// getParticlePerformance still has an object to read.
		if (getConfig().getBoolean("Particle.Enable")) {
			particleTask.start(getConfig().getLong("Particle.Interval"));
		}
	}

	public static Set<BeaconPowerCalculator> getCalculators() {
		return calculators;
	}

	public static Set<EconomyService> getEconomyServices() {
		return economyServices;
	}

	/**
	 * Linear scan that returns the first effect whose name matches, in set iteration order, or
	 * null when none matches.
	 */
	public static BeaconEffect getEffect(String name) {
		for (BeaconEffect effect : registeredEffects) {
			if (effect.name().equals(name)) return effect;
		}
		return null;
	}

	public static EconomyService getEconomyService(String name) {
		for (EconomyService service : economyServices) {
			if (service.name().equals(name)) return service;
		}
		return null;
	}

	public static BeaconPlusConfig getLoadedConfig() {
		return config;
	}

	public static GUIConfiguration getGUIConfig() {
		return guiconfig;
	}

	public static WorldStreams getGlobalStreams() {
		return globalStreams;
	}
	
	public static BeaconData getData(Beacon beacon) {
		// Shifting by 4 turns block coordinates into chunk coordinates and floors negatives: x=-1
		// maps to chunk -1, x=31 to chunk 1. A chunk whose file can't be read gives null.
		return getData(beacon, true);
	}

	/**
	 * The cache flag goes to both the chunk load and the beacon lookup. The result is null when
	 * the chunk cannot be loaded.
	 */
	public static BeaconData getData(Beacon beacon, boolean cache) {
		ChunkData chunk = globalStreams.getOrCreate(beacon.getWorld()).loadSilently(beacon.getX() >> 4, beacon.getZ() >> 4, cache);
		if (chunk == null) return null;
		return chunk.getBeaconData(beacon, cache);
	}

	public static BeaconData getData(Location beacon, boolean cache) {
		// Uses block coordinates, so a fractional position is floored to its block before the
		// shift to chunk coordinates.
		ChunkData chunk = globalStreams.getOrCreate(beacon.getWorld()).loadSilently(beacon.getBlockX() >> 4, beacon.getBlockZ() >> 4, cache);
		if (chunk == null) return null;
		return chunk.getBeaconData(beacon, cache);
	}
	
	/**
	 * Visits every beacon in every loaded chunk of every loaded world stream; reload and the power
	 * task both drive their per-beacon work through this.
	 */
	public static void consumeLoadedDatas(Consumer<BeaconData> consumer) {
		for (ChunkStreams streams : globalStreams.getLoadedStreams()) {
			for (Map.Entry<?, ChunkData> entry : streams.getAllLoadedChunks().entrySet()) {
				for (BeaconData beaconData : entry.getValue().getBeacons()) {
					consumer.accept(beaconData);
				}
			}
		}
	}
	
	/**
	 * Collects the beacons into a new set, so later changes to the chunks do not show in the
	 * result.
	 */
	public static Set<BeaconData> getLoadedDatas() {
		Set<BeaconData> set = new HashSet();
		for (ChunkStreams streams : globalStreams.getLoadedStreams()) {
			for (Map.Entry<?, ChunkData> entry : streams.getAllLoadedChunks().entrySet()) {
				set.addAll(entry.getValue().getBeacons());
			}
		}
		return set;
	}

	public static BeaconPlus getPlugin() {
		return BeaconPlus.instance;
	}

	public static FileConfiguration getConfig() {
		return getPlugin().getConfig();
	}

	/**
	 * Two modes. In calculator mode the range is percentageRange percent of the power: at 50
	 * percent, a power of 34 gives 17.0. In table mode it takes the value whose key is the largest
	 * key not above the power: with {0:10, 20:30, 50:60}, a power of 34 picks key 20 and gives 30.
	 * Because max starts at 0, negative keys are never chosen, and a power below every key gives
	 * 0.
	 */
	public static double getRangeByPower(int power) {
		if (getLoadedConfig().useCalculatorRange) {
			return getLoadedConfig().percentageRange / 100. * power;
		} else {
			double range = 0;
			int max = 0;
			for (Map.Entry<Integer, Double> entry : config.beaconRanges.entrySet()) {
				if (max <= entry.getKey() && entry.getKey() <= power) {
					max = entry.getKey();
					range = entry.getValue();
				}
			}
			return range;
		}
	}

	public static int getPower(Block block) {
		int i = 0;
		for (BeaconPowerCalculator calculator : calculators) {
			i += calculator.getPower(block);
		}
		return i;
	}

	/**
	 * Each open goes through the configured permission node first; players without it only get the
	 * no-permission message.
	 */
	public static void open(Player player, BeaconData data) {
		if (!player.hasPermission(BeaconPlusCore.getConfig().getString("Permissions.Open"))) {
			player.sendMessage(lang("no-permission"));
			return;
		}
		data.openGUI(player);
	}
	
	public static void openUpgrade(Player player, BeaconData data, String effect) {
		if (!player.hasPermission(BeaconPlusCore.getConfig().getString("Permissions.Open Upgrade"))) {
			player.sendMessage(lang("no-permission"));
			return;
		}
		data.openUpgrade(player, effect);
	}

	/**
	 * An unknown economy or effect returns with no message. Levels are indexed from the current
	 * level, so with 3 levels (0 to 2) a beacon at level 2 fails the check below and nothing
	 * happens.
	 */
	public static void upgradeEffect(Player player, BeaconData data, String effectName, String ecoName) {
		EconomyService service = getEconomyService(ecoName);
		if (service == null) return;

		BeaconEffect effect = getEffect(effectName);
		if (effect == null) return;

		int level = data.getLevel(effect);
		List<BeaconLevel> levels = effect.getLevels();
		if (level + 1 >= levels.size()) return;
		BeaconLevel beaconlevel = levels.get(level + 1);

		UpgradeCost cost = beaconlevel.getCost();
		BeaconUpgradeEvent event = new BeaconUpgradeEvent(data, player, effect, beaconlevel, cost, service);
		// The event fires before the permission check, so listeners also see attempts by players
		// who lack the upgrade permission.
		if (BPE.call(event).isCancelled()) return;
		if (!player.hasPermission(BeaconPlusCore.getConfig().getString("Permissions.Upgrade"))) {
			player.sendMessage(lang("no-permission"));
			return;
		} else {
			// A positive cost is withdrawn only when the balance covers it, otherwise the
			// shortfall is reported. A negative cost marks the level as not buyable. A zero cost
			// is free but still sends the economy success message.
			if (cost != null) {
				double costValue = cost.getCost(ecoName);
				if (costValue > 0) {
					double balance = service.getBalance(player);
					if (balance >= costValue) {
						service.withdraw(player, costValue);
					} else {
						player.sendMessage(BeaconPlusCore.lang(
								"economy-locale." + service.name() + ".upgrade-not-enough-balance",
								service.getDisplayName(), service.format(costValue - balance), service.format(balance), service.getCurrency()));
						return;
					}
				} else if (costValue < 0) {
					player.sendMessage(BeaconPlusCore.lang("economy-locale." + service.name() + ".cannot-buy",
							service.getDisplayName(), service.getCurrency()));
					return;
				}
				player.sendMessage(BeaconPlusCore.lang("economy-locale." + service.name() + ".upgrade-success-economy",
						effect.getDisplayName(), level + 1, service.format(costValue), service.getCurrency()));
			} else {
				player.sendMessage(BeaconPlusCore.lang("upgrade-success", effect.getDisplayName(), level + 1));
			}
			// The level is raised and the menus rebuilt only after payment succeeded or no cost
			// applied.
			data.increaseLevel(effect, 1);
			data.resetGUI();
		}
	}

	/**
	 * Fills positional placeholders {0}, {1} and so on with the arguments in order, then {prefix}.
	 * A missing key yields a visible placeholder text instead of null. Colouring runs last, so
	 * colour codes inside the arguments are translated too.
	 */
	public static String lang(String key, Object... format) {
		String s = lang.getString(key);
		if (s == null) s = "{language key not found}";
		for (int i = 0; i < format.length; i++) {
			s = s.replace("{" + i + "}", String.valueOf(format[i]));
		}
		s = s.replace("{prefix}", lang.getString("prefix"));
		return Util.color(s);
	}

	/**
	 * Uses putAll, so when two calculators report the same material, the one iterated later wins,
	 * and HashSet iteration order is not fixed.
	 */
	public static Map<Material, Integer> calculatePower(BeaconData beacon) {
		Map<Material, Integer> map = new HashMap();
		for (BeaconPowerCalculator calculator : calculators) {
			map.putAll(calculator.calculate(beacon));
		}
		return map;
	}

	/**
	 * Colour codes are translated before the placeholders are filled, so inserted values are not
	 * colour-translated.
	 */
	public static String replace(BeaconData data, String s) {
		s = Util.color(s);

		Location location = data.getLocation();
		s = s.replace("{beacon_x}", String.valueOf(location.getBlockX()));
		s = s.replace("{beacon_y}", String.valueOf(location.getBlockY()));
		s = s.replace("{beacon_z}", String.valueOf(location.getBlockZ()));
		s = s.replace("{beacon_world}", location.getWorld().getName());
		s = s.replace("{beacon_power}", String.valueOf(data.getPowerValue()));
		s = s.replace("{beacon_range}", String.valueOf(getRangeByPower(data.getPowerValue())));
		Map<String, Integer> counts = new HashMap();
		// Counts are summed per material name, so every key under Calculator.Block Powers gets a
		// placeholder, and sources that are absent show 0.
		for (Map.Entry<Material, Integer> entry : data.getPower().entrySet()) {
			counts.put(entry.getKey().name(), counts.getOrDefault(entry.getKey().name(), 0) + entry.getValue());
		}
		for (String t : BeaconPlusCore.getConfig().getConfigurationSection("Calculator.Block Powers").getKeys(false)) {
			s = s.replace("{beacon_power_source:" + t + "}", counts.getOrDefault(t, 0).toString());
		}
		return s;
	}

	public static long[] getParticlePerformance() {
		return particleTask.getPerformance();
	}
}
