/*
 * Byte codes for beacon actions that can be logged; log itself does nothing.
 */
package synolin.beaconplus;

public interface BeaconLog {
    public static final byte
        LOG_BREAK = 0,
        LOG_PLACE = 1,
        LOG_UPGRADE = 2,
        LOG_DISABLE = 3,
        LOG_ENABLE = 4;
    static void log() {}
}
