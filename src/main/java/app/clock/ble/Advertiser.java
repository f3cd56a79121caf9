/*
 * Holds no state, so close and clear may be called at any time and any number of times.
 */
package app.clock.ble;

/**
 * The advertising session ClockBleManager resets: close() before BLE is marked ready, clear()
 * when an advertised connection is dropped. Both methods do nothing.
 */
public class Advertiser {

	public void close() {
	}

	public void clear() {
	}
}
