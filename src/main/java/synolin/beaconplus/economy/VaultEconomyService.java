/*
 * Reports and charges money through the economy provider registered with Vault's service manager,
 * which is looked up once when the service is built. If no provider is registered, the balance
 * reads as 0 and withdrawals do nothing, so callers see an empty account rather than an error. The
 * currency text, display name and formatting come from the Economy.Vault config section. The
 * formatter stays null until reload runs with formatting enabled.
 */
package synolin.beaconplus.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

import synolin.beaconplus.BeaconPlusCore;
import synolin.beaconplus.Debug;
import synolin.beaconplus.economy.formatter.SimpleEconomyFormatter;

public class VaultEconomyService implements EconomyService {

	/**
	 * Stays null when no provider was registered at construction; getBalance and withdraw both
	 * check for that case.
	 */
	private Economy eco;
	
	private boolean formatting;
	private SimpleEconomyFormatter formatter;
	
	public VaultEconomyService() {
		// The lookup runs only here, so a provider that registers after this object is built is
		// not picked up.
		RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
		if (provider != null) {
			eco = provider.getProvider();
		} else {
			Debug.log("Failed to integrate with Vault. Economy plugin not found!");
		}
	}

	@Override
	public String name() {
		return "Money";
	}

	@Override
	public double getBalance(Player player) {
		return eco == null ? 0 : eco.getBalance(player);
	}

	@Override
	public void withdraw(Player player, double value) {
		if (eco != null) {
			// Vault's returned response is not read, so the caller is not told whether the amount
			// was taken.
			eco.withdrawPlayer(player, value);
		}
	}

	@Override
	public String getCurrency() {
		return BeaconPlusCore.getConfig().getString("Economy.Vault.Currency");
	}

	@Override
	public String getDisplayName() {
		return BeaconPlusCore.getConfig().getString("Economy.Vault.Display Name");
	}


	@Override
	public void reload() {
		formatting = BeaconPlusCore.getConfig().getBoolean("Economy.Vault.Formatting.Enable");
		// With formatting off, formatter is null.
		if (formatting) {
			formatter = new SimpleEconomyFormatter(BeaconPlusCore.getConfig().getConfigurationSection("Economy.Vault.Formatting"));
		} else {
			formatter = null;
		}
	}

	@Override
	public SimpleEconomyFormatter getFormatter() {
		return formatter;
	}

}
