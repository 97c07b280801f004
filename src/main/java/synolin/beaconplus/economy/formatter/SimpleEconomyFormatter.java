/*
 * Turns a number into display text. It can shorten large values with a configured suffix, then
 * round them, strip zeros and print in plain or exponent form. The constructor reads every option
 * from one config section. format picks the suffix, and formatRaw does the BigDecimal work,
 * applying rounding before zero stripping.
 */
package synolin.beaconplus.economy.formatter;

import java.math.BigDecimal;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.bukkit.configuration.ConfigurationSection;

import synolin.beaconplus.Debug;

public class SimpleEconomyFormatter {

	public static void main(String[] args) {
		System.out.println(Double.valueOf("3258971978902184.1859797"));
	}

	private EconomyRounding rounding;
	private NavigableMap<Double, String> suffixes = new TreeMap<Double, String>();
	private boolean rawDigits;
	private boolean stripZeros;
	private boolean suffixing;

	public SimpleEconomyFormatter(ConfigurationSection config) {
		if (config.getBoolean("Rounding.Enable")) {
			rounding = new EconomyRounding(config.getConfigurationSection("Rounding"));
		}
		// A missing Locale section leaves no thresholds.
		ConfigurationSection locale = config.getConfigurationSection("Suffixing.Locale");
		if (locale != null) {
			for (String suffix : locale.getKeys(false)) {
				try {
					// A key that doesn't parse as a number is logged and skipped, so one bad key
					// doesn't drop the others.
					suffixes.put(Double.parseDouble(suffix), config.getString("Suffixing.Locale."+suffix));
				} catch (Throwable e) {Debug.error(e);}
			}
		}
		rawDigits = config.getBoolean("Raw Digits");
		stripZeros = config.getBoolean("Strip Trailing Zeros");
		suffixing = config.getBoolean("Suffixing.Enable");
	}

	public String format(double value) {
		if (value == Long.MIN_VALUE) return format(value + 1);
		// Negatives are formatted as their magnitude with a leading minus, so -1500 with a 1000
		// "K" threshold gives -1.5K.
		if (value < 0) return "-" + format(-value);
		if (!suffixing || suffixes.isEmpty() || value < suffixes.firstKey()) {
			return formatRaw(value);
		}
		// divide by the largest threshold not above the value and append its suffix
		Map.Entry<Double, String> entry = suffixes.floorEntry(value);
		Double threshold = entry.getKey();
		String suffix = entry.getValue();
		// tenths / 10 equals value / threshold. Example: threshold 1000 with suffix "K" turns 1500
		// into tenths = 15, giving "1.5K".
		double tenths = value/(threshold/10);
		return formatRaw(tenths/10) + suffix;
	}

	private String formatRaw(double value) {
		// new BigDecimal(double) keeps the double's exact binary expansion, so 0.1 becomes a long
		// string of digits unless rounding is enabled.
		BigDecimal bigDec = new BigDecimal(value);
		if (rounding != null) bigDec = rounding.round(bigDec);
		if (stripZeros) bigDec = bigDec.stripTrailingZeros();
		// toPlainString never uses an exponent, while toString may; for example, 1000 with zeros
		// stripped prints as 1E+3.
		return rawDigits ? bigDec.toPlainString() : bigDec.toString();
	}

}
