/* Stand-in for Vault: only the economy members that BeaconPlus calls. */
package net.milkbowl.vault;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

import net.milkbowl.vault.economy.Economy;

/** The plugin named Vault: registers an in-memory economy when it enables. */
public class Vault extends JavaPlugin {
    private final MemoryEconomy economy = new MemoryEconomy();

    @Override
    public void onEnable() {
        // Registers an in-memory economy itself, unlike Vault, which only bridges to the economy
        // of another plugin.
        Bukkit.getServicesManager().register(Economy.class, economy, this);
    }

    public MemoryEconomy getEconomy() {
        return economy;
    }

    public static class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0D);
        }

        @Override
        public void withdrawPlayer(OfflinePlayer player, double amount) {
            balances.put(player.getUniqueId(), getBalance(player) - amount);
        }

        public void setBalance(OfflinePlayer player, double amount) {
            balances.put(player.getUniqueId(), amount);
        }
    }
}
