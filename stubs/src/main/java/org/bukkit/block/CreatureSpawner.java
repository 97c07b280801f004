/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.block;

public class CreatureSpawner extends BlockState {
    private int delay = 20;

    CreatureSpawner(Block block) {
        super(block);
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
