/*
 * Event raised for a player upgrading one beacon effect. It bundles the effect, the level it would
 * move to, the UpgradeCost and the EconomyService involved. It inherits BPE's cancel flag, so
 * listeners can inspect the cost and cancel the event.
 */
package synolin.beaconplus.events;

import org.bukkit.entity.Player;

import synolin.beaconplus.economy.EconomyService;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;
import synolin.beaconplus.objects.UpgradeCost;

public class BeaconUpgradeEvent extends BPE {
    private BeaconEffect effect;
    private BeaconLevel nextLevel;
    private UpgradeCost cost;
    private EconomyService economy;
    private Player player;
    /**
     * Every argument is stored as given, with no null checks, and the getters return the same
     * references.
     */
    public BeaconUpgradeEvent(BeaconData beacon, Player player, BeaconEffect effect, BeaconLevel nextLevel, UpgradeCost cost, EconomyService economy) {
        super(beacon);
        this.effect = effect;
        this.nextLevel = nextLevel;
        this.cost = cost;
        this.player = player;
        this.economy = economy;
    }

    public Player getPlayer() {
        return player;
    }

    public UpgradeCost getUpgradeCost() {
        return cost;
    }

    public EconomyService getEconomy() {
        return economy;
    }

    public BeaconLevel getNextLevel() {
        return nextLevel;
    }

    public BeaconEffect getEffect() {
        return effect;
    }
}
