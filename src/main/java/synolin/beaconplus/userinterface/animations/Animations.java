package synolin.beaconplus.userinterface.animations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import synolin.beaconplus.BeaconPlus;

/**
 * The transition shown before a menu opens.
 */
public class Animations {
    private static final int STEPS = 5;

    /**
     * Each tick a batch of shown's slots, in random order, turns to firstLayer, and the batch
     * before it to target's item; then target opens. It stops once the player has left shown.
     */
    public static void startAnimationRandomly(Player player, Inventory shown, Inventory target, ItemStack firstLayer) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < shown.getSize(); i++) slots.add(i);
        Collections.shuffle(slots);
        int batch = (slots.size() + STEPS - 1) / STEPS;
        new BukkitRunnable() {
            private int step;

            @Override
            public void run() {
                if (player.getOpenInventory().getTopInventory() != shown) {
                    cancel();
                    return;
                }
                for (int i = (step - 1) * batch; i < step * batch && i < slots.size(); i++) {
                    if (i >= 0) shown.setItem(slots.get(i), target.getItem(slots.get(i)));
                }
                for (int i = step * batch; i < (step + 1) * batch && i < slots.size(); i++) {
                    shown.setItem(slots.get(i), firstLayer);
                }
                if (++step > STEPS) {
                    cancel();
                    player.openInventory(target);
                }
            }
        }.runTaskTimer(BeaconPlus.getPlugin(), 1, 1);
    }
}
