/*
 * Generic, so a scan can report any model and device types.
 */
package callback;

/** Told of each clock found by a scan: its model M and its Bluetooth device D. */
public interface DeviceListener<M, D> {
    void onDeviceFound(M model, D device);
}
