/*
 * Treats a player's experience level as spendable currency: the balance is the level, and a
 * withdrawal lowers it. The currency text, display name and formatting options come from the
 * Economy.Experience section of the plugin config. The formatter starts out null, so format gives
 * plain output until reload has run with formatting enabled.
 */
package synolin.beaconplus.economy;

import org.bukkit.entity.Player;

import synolin.beaconplus.BeaconPlusCore;
import synolin.beaconplus.economy.formatter.SimpleEconomyFormatter;

public class ExpEconomyService implements EconomyService {

	private boolean formatting;
	private SimpleEconomyFormatter formatter;

	@Override
	public String name() {
		return "Experience";
	}

	@Override
	public double getBalance(Player player) {
		// Only whole levels count; progress toward the next level is not part of the balance.
		return player.getLevel();
	}

	@Override
	public void withdraw(Player player, double value) {
		// The int cast drops the fraction, so a withdrawal of 2.9 removes 2 levels.
		player.setLevel(player.getLevel() - (int) value);
	}

	@Override
	public String getCurrency() {
		return BeaconPlusCore.getConfig().getString("Economy.Experience.Currency");
	}

	@Override
	public String getDisplayName() {
		return BeaconPlusCore.getConfig().getString("Economy.Experience.Display Name");
	}

	@Override
	public void reload() {
		formatting = BeaconPlusCore.getConfig().getBoolean("Economy.Experience.Formatting.Enable");
		// With formatting off, formatter is null and format() falls back to Double.toString.
		if (formatting) {
			formatter = new SimpleEconomyFormatter(BeaconPlusCore.getConfig().getConfigurationSection("Economy.Experience.Formatting"));
		} else {
			formatter = null;
		}
	}

	@Override
	public SimpleEconomyFormatter getFormatter() {
		return formatter;
	}

}
