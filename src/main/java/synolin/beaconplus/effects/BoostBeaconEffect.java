/*
 * Shortens the remaining time of listed potion effects on entities near a beacon, so those effects
 * run out sooner. On join and on every stay call, each active effect whose type is in the Effects
 * list loses the level's Speed Up Time from its duration. An effect that would reach zero or below
 * is removed instead. The Mode gates decide which entities are affected, and leaving does nothing.
 */
package synolin.beaconplus.effects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import synolin.beaconplus.LogicGate;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;

public class BoostBeaconEffect implements BeaconEffect {

	private List<PotionEffectType> potions = new ArrayList<>();
	private ConfigurationSection sec;
	private List<BeaconLevel> levels = new ArrayList<>();
	private List<LogicGate> modes;

	public BoostBeaconEffect(ConfigurationSection section) {
		sec = section;
		for (String s : section.getStringList("Effects")) {
			PotionEffectType effect = PotionEffectType.getByName(s);
			// Names that don't resolve to a potion type are skipped without notice, so the list
			// can be shorter than the config.
			if (effect != null)
			potions.add(effect);
		}
		// This is a placeholder at index 0; the first configured level is at index 1.
		levels.add(new BeaconLevel(null));
		for (Map map : section.getMapList("Levels")) {
			levels.add(new BeaconLevel(map));
		}
		modes = LogicGate.parse(section.getString("Mode"));
	}

	@Override
	public boolean isEnabled() {
		return sec.getBoolean("Enabled");
	}

	@Override
	public void onJoin(BeaconData beacon, int level, LivingEntity player) {
		if (level < 0 || level >= levels.size())return;
		if (!LogicGate.accept(player, modes)) return;
		int speed = levels.get(level).getNumber("Speed Up Time").intValue();
		for (PotionEffect effect : player.getActivePotionEffects()) {
			if (potions.contains(effect.getType())) {
				// The effect is rebuilt from a copy of its serialized map, so the amplifier and
				// the other stored fields carry over and only the duration changes.
				Map serialized = new HashMap(effect.serialize());
				Object duration = serialized.get("duration");
				// An effect whose serialized duration is not an Integer is left untouched.
				if (duration instanceof Integer) {
					// For example, a duration of 600 with Speed Up Time 100 becomes 500, while a
					// duration of 80 gives -20 and the effect is removed.
					int newDuration = ((Integer) duration).intValue() - speed;
					if (newDuration > 0) {
						serialized.put("duration", newDuration);
						// The true flag makes the shorter copy replace the current effect of that
						// type.
						player.addPotionEffect(new PotionEffect(serialized), true);
					} else {
						player.removePotionEffect(effect.getType());
					}
				}
			}
		}
	}

	@Override
	public void onLeave(BeaconData beacon, int level, LivingEntity player) {
	}

	@Override
	public void onStay(BeaconData beacon, int level, LivingEntity player) {
		// These are the same steps as onJoin, so an entity loses Speed Up Time on join and again
		// on each stay call.
		if (level < 0 || level >= levels.size())return;
		if (!LogicGate.accept(player, modes)) return;
		int speed = levels.get(level).getNumber("Speed Up Time").intValue();
		for (PotionEffect effect : player.getActivePotionEffects()) {
			if (potions.contains(effect.getType())) {
				Map serialized = new HashMap(effect.serialize());
				Object duration = serialized.get("duration");
				if (duration instanceof Integer) {
					int newDuration = ((Integer) duration).intValue() - speed;
					if (newDuration > 0) {
						serialized.put("duration", newDuration);
						player.addPotionEffect(new PotionEffect(serialized), true);
					} else {
						player.removePotionEffect(effect.getType());
					}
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
