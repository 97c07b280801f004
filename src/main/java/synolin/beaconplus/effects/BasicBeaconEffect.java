/*
 * Gives entities near a beacon one configured potion effect, with the amplifier taken from the
 * given beacon level. Join and stay both reapply the effect for 340 ticks to entities that pass
 * the Mode gates, so it keeps being refreshed while they remain. Leaving removes it only when
 * Remove When Leave is set.
 */
package synolin.beaconplus.effects;

import java.util.ArrayList;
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

public class BasicBeaconEffect implements BeaconEffect {

	private ConfigurationSection sec;
	private PotionEffectType effect;
	private List<BeaconLevel> levels = new ArrayList<>();
	private List<LogicGate> modes;

	public BasicBeaconEffect(ConfigurationSection section) {
		sec = section;
		effect = PotionEffectType.getByName(section.getString("Effect"));
		// An unknown effect name makes construction fail at once instead of yielding an effect
		// that never applies.
		if (effect == null) throw new NullPointerException("invalid effect name "+section.getString("Effect"));
		// Index 0 is a placeholder built from null, so the first configured Levels entry sits at
		// index 1.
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
		// Negative levels and levels past the end of the list are ignored; level 0 passes and
		// reads the placeholder entry.
		if (level < 0 || level >= levels.size())return;
		if (!LogicGate.accept(player, modes)) return;
		// 340 ticks is 17 seconds. The true flag makes the new effect replace an existing one of
		// the same type.
		player.addPotionEffect(new PotionEffect(effect, 340, getLevels().get(level).getNumber("Amplifier").intValue()), true);
	}

	@Override
	public void onLeave(BeaconData beacon, int level, LivingEntity player) {
		if (level < 0 || level >= levels.size())return;
		if (!sec.getBoolean("Remove When Leave")) return;
		player.removePotionEffect(effect);
	}

	@Override
	public void onStay(BeaconData beacon, int level, LivingEntity player) {
		if (level < 0 || level >= levels.size())return;
		if (!LogicGate.accept(player, modes)) return;
		player.addPotionEffect(new PotionEffect(effect, 340, getLevels().get(level).getNumber("Amplifier").intValue()), true);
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
