package callback;

/** Told when a clock model M and its Bluetooth device D are connected (or found). */
public interface DeviceListener<M, D> {
    void onDeviceConnectionChanged(M model, D device);
}
