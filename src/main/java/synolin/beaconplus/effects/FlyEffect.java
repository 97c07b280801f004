/*
 * Lets players fly while they stay within a vertical distance of a beacon, set by the level's
 * Height. Join and stay grant flight when the gap is small enough. Stay also takes flight back
 * once the player is too far above or below, and leave and reset take it back too. The static
 * flying set records whose flight this effect switched on. Only those players lose it, and players
 * who could already fly keep their flight.
 */
package synolin.beaconplus.effects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;

public class FlyEffect implements BeaconEffect {

	// players whose flight was granted by this effect
	private static Set<Player> flying = ConcurrentHashMap.newKeySet();
	
	private ConfigurationSection sec;
	private List<BeaconLevel> levels = new ArrayList<>();

	public FlyEffect(ConfigurationSection section) {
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
	public void reset(Player clearPlayer) {
		// The removal doubles as the check, so only a player this effect gave flight to is
		// grounded.
		if (flying.remove(clearPlayer)) {
			clearPlayer.setFlying(false);
			clearPlayer.setAllowFlight(false);
		}
	}

	@Override
	public void onJoin(BeaconData beacon, int level, LivingEntity player) {
		if (level < 0 || level >= levels.size())return;
		if (player instanceof Player) {
			Player player1 = (Player) player;
			// Only the Y gap is compared, as an absolute value. For example, a beacon at Y 64 and
			// a player at Y 80 give 16, which is allowed when Height is 16 or more.
			double difference = player.getLocation().getY() - beacon.getLocation().getY();
			if (difference < 0) {
				difference = -difference;
			}
			if (difference > levels.get(level).getNumber("Height").doubleValue()) {
				return;
			}
			// A player who may already fly is not added to the set, so a later leave or reset does
			// not take away flight they had before.
			if (!player1.getAllowFlight()) {
				player1.setAllowFlight(true);
				flying.add(player1);
			}
		}
	}

	@Override
	public void onLeave(BeaconData beacon, int level, LivingEntity player) {
		// There is no level check here, so flight is withdrawn on leave whatever level is passed.
		if (player instanceof Player && flying.remove(player)) {
			((Player) player).setFlying(false);
			((Player) player).setAllowFlight(false);
		}
	}

	@Override
	public void onStay(BeaconData beacon, int level, LivingEntity player) {
		if (level < 0 || level >= levels.size())return;
		if (player instanceof Player) {
			BeaconLevel beaconLevel = levels.get(level);
			Player player1 = (Player) player;
			double difference = player.getLocation().getY() - beacon.getLocation().getY();
			if (difference < 0) {
				difference = -difference;
			}
			if (difference <= beaconLevel.getNumber("Height").doubleValue()) {
				if (!player1.getAllowFlight()) {
					player1.setAllowFlight(true);
					flying.add(player1);
				}
			} else {
				if (flying.remove(player1)) {
					player1.setAllowFlight(false);
				}
			}
		}
	}

	@Override
	public void placed(BeaconData beacon, int level, Block block) {

	}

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
