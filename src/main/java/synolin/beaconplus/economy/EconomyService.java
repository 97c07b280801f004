/*
 * Defines a per-player currency that can be read and charged, plus two display helpers.
 * formattedBalance puts the currency text before the balance. format hands the value to whatever
 * formatter reload last set up.
 */
package synolin.beaconplus.economy;

import java.math.BigDecimal;

import org.bukkit.entity.Player;

import synolin.beaconplus.economy.formatter.SimpleEconomyFormatter;

public interface EconomyService {

	String name();
	String getDisplayName();

	double getBalance(Player player);
	void withdraw(Player player, double value);

	String getCurrency();

	default String formattedBalance(Player player){
		// The balance is rounded to two places and trailing zeros are stripped, so 12.50 shows as
		// 12.5 and 3.00 as 3.
		return getCurrency()+new BigDecimal(getBalance(player)).setScale(2, BigDecimal.ROUND_HALF_DOWN).stripTrailingZeros().toPlainString();
	}

	SimpleEconomyFormatter getFormatter();

	void reload();

	default String format(double value){
		SimpleEconomyFormatter formatter = getFormatter();
		return formatter == null ? Double.toString(value) : formatter.format(value);
	}

}
