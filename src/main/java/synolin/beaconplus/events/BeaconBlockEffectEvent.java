/*
 * Cancellable event fired before a beacon effect acts on a block, holding that block. Effects skip
 * the block when a listener cancels it.
 */
package synolin.beaconplus.events;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

import synolin.beaconplus.objects.BeaconData;

public class BeaconBlockEffectEvent extends BPE {
    private Block block;
    public BeaconBlockEffectEvent(BeaconData beacon, BlockState targetBlock) {
        super(beacon);
        // A block state is reduced to the block it belongs to.
        block = targetBlock.getBlock();
    }
    
    public BeaconBlockEffectEvent(BeaconData beacon, Block block) {
        super(beacon);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
