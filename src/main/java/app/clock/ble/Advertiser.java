package app.clock.ble;

/**
 * The advertising session ClockBleManager resets: close() before BLE is marked ready, clear()
 * when an advertised connection is dropped. ClockBleManager itself starts and stops every
 * advertisement through BleAdvertiseBase, so no payload or state is left here to release.
 */
public class Advertiser {

	public void close() {
	}

	public void clear() {
	}
}
