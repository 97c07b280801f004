/*
 * Cancellable event that carries only the beacon being opened, adding nothing beyond BPE.
 */
package synolin.beaconplus.events;

import synolin.beaconplus.objects.BeaconData;

public class BeaconOpenEvent extends BPE {
    public BeaconOpenEvent(BeaconData b) {
        super(b);
    }
}
