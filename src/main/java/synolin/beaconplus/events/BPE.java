/*
 * Base event for the plugin's beacon events. It carries the BeaconData it concerns and a cancel
 * flag, and all subclasses share one static HandlerList. call dispatches any event through the
 * plugin manager and returns it, so callers can check isCancelled inline.
 */
package synolin.beaconplus.events;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import synolin.beaconplus.Debug;
import synolin.beaconplus.objects.BeaconData;

public class BPE extends Event implements Cancellable {
    /**
     * Errors from dispatch or listeners are logged through Debug.error instead of propagating. The
     * event is returned either way, so a failed dispatch reads as uncancelled unless a listener
     * set the flag first.
     */
    public static <T extends Event> T call(T validate) {
        try {
            Bukkit.getPluginManager().callEvent(validate);
        }
        catch (Throwable th) {
            Debug.error(th);
        }
        return validate;
    }
    
    /**
     * This one list is shared by every subclass, since none declares its own.
     */
    private static final HandlerList handlers = new HandlerList();
    protected boolean cancel;

    public static HandlerList getHandlerList() {
        return handlers;
    }
    
    protected BeaconData beacon;
    public BPE(BeaconData b) {
        // The event is marked asynchronous when built off the primary thread, because Bukkit
        // rejects synchronous events fired from other threads.
        super(!Bukkit.isPrimaryThread());
        beacon = b;
    }

    public BeaconData getBeacon() {
        return beacon;
    }
    
    public HandlerList getHandlers() {
        return handlers;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
