/*
 * Moves a crop block toward ripeness when a beacon applies this effect to a block through placed;
 * the entity hooks do nothing. A BeaconBlockEffectEvent is fired first, and a cancelled event
 * stops the work. The crop's stage index then grows by the level's Speed Up Stage and is capped at
 * the last CropState. The work goes through the legacy MaterialData API, so a block whose data
 * isn't a Crops instance is left unchanged.
 */
package synolin.beaconplus.effects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.CropState;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.material.Crops;
import org.bukkit.material.MaterialData;

import synolin.beaconplus.Debug;
import synolin.beaconplus.events.BPE;
import synolin.beaconplus.events.BeaconBlockEffectEvent;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;

public class CropsBoostEffect implements BeaconEffect {

	private ConfigurationSection sec;
	private List<BeaconLevel> levels = new ArrayList<>();

	public CropsBoostEffect(ConfigurationSection section) {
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
	public void onJoin(BeaconData beacon, int level, LivingEntity player) {}

	@Override
	public void onLeave(BeaconData beacon, int level, LivingEntity player) {}

	@Override
	public void onStay(BeaconData beacon, int level, LivingEntity player) {}

	@Override
	public void placed(BeaconData beacon, int level, Block block) {
		Debug.bc("CropsBoostEffect EARLY CALL");
		// The event is fired before the level check, so listeners see it, and can cancel it, even
		// for an out-of-range level.
		if (BPE.call(new BeaconBlockEffectEvent(beacon, block)).isCancelled()) return;
		Debug.bc("CropsBoostEffect EVENT PASS");
		if (level < 0 || level >= levels.size())return;
		Debug.bc("CropsBoostEffect CHECK PASS");
		Debug.bc("CropsBoostEffect LEGACY BLOCK STATE CHECK");
		BlockState state = block.getState();
		if (state != null) {
			BeaconLevel beaconLevel = levels.get(level);
			MaterialData data = state.getData();
			if (data instanceof Crops) {
				Crops crop = (Crops) data;
				int stateOrd = crop.getState().ordinal();
				stateOrd += beaconLevel.getNumber("Speed Up Stage").intValue();
				// For example, with Bukkit's 8 crop states, a crop at index 5 boosted by 4 would
				// reach 9, so it is capped at 7, the last state.
				if (stateOrd >= CropState.values().length) {
					stateOrd = CropState.values().length-1;
				}
				crop.setState(CropState.values()[stateOrd]);
				state.setData(crop);
				// update(true) writes the change even if the block's type no longer matches the
				// captured state.
				state.update(true);
				Debug.bc("CropsBoostEffect DONE");
			} else {
				Debug.bc("CropsBoostEffect NOT CROPS");
			}
		}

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
