/*
 * Event describing a beacon effect applied to a group of living entities, tagged with one of the
 * EffectState phases ENTER, GIVE or LEAVE. The entity collection is stored as the same reference
 * it was given, without copying.
 */
package synolin.beaconplus.events;

import java.util.Collection;

import org.bukkit.entity.LivingEntity;

import synolin.beaconplus.objects.BeaconData;

public class BeaconEffectEvent extends BPE {
    private Collection<LivingEntity> entities;

    private EffectState state;
    public BeaconEffectEvent(BeaconData b, Collection<LivingEntity> entities, EffectState state) {
        super(b);
        this.state = state;
        this.entities = entities;
    }

    public EffectState getState() {
        return state;
    }

    public Collection<LivingEntity> getEntities() {
        return entities;
    }

    /**
     * Tells which of the three phases this event reports.
     */
    public static enum EffectState {
        ENTER,
        GIVE,
        LEAVE
    }
}
