/*
 * Builds a per-player experience multiplier total that beacons add to and take from. Joining adds
 * the level's Multiplier to the player's running total, and leaving subtracts the same amount. A
 * stay call adds it only when the player has no entry yet. Because every instance writes to the
 * same static map, totals from several beacons stack.
 */
package synolin.beaconplus.effects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;

public class ExperienceBoostEffect implements BeaconEffect {

	public static final int MAX_COOKTIME = 200;
	private ConfigurationSection sec;
	private List<BeaconLevel> levels = new ArrayList<>();
	/**
	 * The map is public and static, so all instances and outside code share one running total per
	 * player. An absent key means no boost.
	 */
	public static Map<Player, Double> boost = new HashMap<>();

	public ExperienceBoostEffect(ConfigurationSection section) {
		sec = section;
		levels.add(new BeaconLevel(null));
		for (Map map : section.getMapList("Levels")) {
			levels.add(new BeaconLevel(map));
		}
	}

	@Override
	public boolean isEnabled() {
		return sec.getBoolean("Enabled");
	}

	@Override
	public void onJoin(BeaconData beacon, int level, LivingEntity player) {
		if (level < 0 || level >= levels.size())return;
		if (player instanceof Player) {
			// For example, a Multiplier of 0.5 from one beacon and 0.25 from another give a total
			// of 0.75.
			boost.put((Player) player, boost.getOrDefault(player, 0.0D) + levels.get(level).getNumber("Multiplier").doubleValue());
		}
	}

	@Override
	public void onLeave(BeaconData beacon, int level, LivingEntity player) {
		if (level < 0 || level >= levels.size())return;
		if (player instanceof Player) {
			// Takes off only this beacon's amount; what other beacons added stays. A leftover
			// below 1E-9 is a rounding rest, so the entry goes.
			double left = boost.getOrDefault(player, 0.0D) - levels.get(level).getNumber("Multiplier").doubleValue();
			if (left > 1E-9) boost.put((Player) player, left);
			else boost.remove(player);
		}
	}

	/**
	 * A player who was already inside when the level was bought gets the boost on the next run.
	 */
	@Override
	public void onStay(BeaconData beacon, int level, LivingEntity player) {
		// Only a missing key triggers onJoin, so a player who already has an entry from any beacon
		// gets nothing more added here.
		if (!boost.containsKey(player)) onJoin(beacon, level, player);
	}

	@Override
	public void placed(BeaconData beacon, int level, Block block) {}

	@Override
	public String name() {
		return sec.getName();
	}

	@Override
	public String getDescription() {
		return sec.getString("Description");
	}

	@Override
	public String getDisplayName() {
		return sec.getString("Display Name");
	}

	@Override
	public String getPermission() {
		return sec.getString("Permission");
	}

	@Override
	public boolean isConflicting(BeaconEffect effect) {
		return false;
	}

	@Override
	public List<BeaconLevel> getLevels() {
		return levels;
	}

}
