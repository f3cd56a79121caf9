/*
 * Holds the advertising state that a subclass drives. setBleReady fetches or drops the adapter's
 * LE advertiser. Once registered, the state receiver fetches the advertiser again when Bluetooth
 * comes on while ready, then passes every broadcast to onBluetoothStateChanged. receiverContext
 * records whether the receiver is registered, so a second register or an unneeded unregister does
 * nothing.
 */
package app.clock.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import util.AppLog;

/**
 * The advertising side ClockBleManager builds on: the adapter's LE advertiser, the advertising
 * flag and callback, the command sequence, and a Bluetooth on/off receiver that hands every
 * state change to onBluetoothStateChanged.
 */
public abstract class BleAdvertiseBase {

	/**
	 * Gates only the success log; start failures are logged whatever its value.
	 */
	public static boolean DEBUG = false;

	protected Context context;
	protected BluetoothLeAdvertiser leAdvertiser;
	/**
	 * Volatile so a write on one thread is seen by reads on others; this class never writes it.
	 */
	protected volatile boolean advertising = false;
	/**
	 * PacketBuilder casts the sequence to a byte, so only its low eight bits reach the clock.
	 */
	protected int sequence = 0;
	/**
	 * When set, initialize reports success without checking for advertising support.
	 */
	protected boolean skipBleCheck = false;
	/**
	 * Read by stateReceiver on each broadcast and written only by setBleReady.
	 */
	private volatile boolean bleReady = false;

	/**
	 * Only logs, so a failed start changes neither advertising nor bleReady.
	 */
	protected final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect) {
			if (DEBUG) AppLog.debug("advertise", "onStartSuccess");
		}

		@Override
		public void onStartFailure(int errorCode) {
			AppLog.debug("advertise", "onStartFailure:" + errorCode);
		}
	};

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Bluetooth on: a ready base takes the advertiser it could not get while off.
			if (bleReady && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON)
				setBleReady(true);
			// Called after the advertiser is fetched again, so on Bluetooth on the subclass
			// already sees the new leAdvertiser.
			onBluetoothStateChanged(context, intent);
		}
	};
	/**
	 * The context the receiver was registered with, kept so unregister uses the same one; null
	 * while not registered.
	 */
	private Context receiverContext;

	public boolean isBleReady() {
		return bleReady;
	}

	/**
	 * Ready takes the adapter's LE advertiser (null while Bluetooth is off); not ready drops it.
	 */
	public void setBleReady(boolean ready) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter at all, leAdvertiser stays null even when ready is true.
		leAdvertiser = (ready && adapter != null) ? adapter.getBluetoothLeAdvertiser() : null;
		// Set after leAdvertiser, so a thread that reads true from this volatile field also sees
		// the new advertiser.
		bleReady = ready;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * True when the device has Bluetooth LE and its adapter can advertise. An adapter that is off
	 * cannot tell, so it counts as able until Bluetooth comes on.
	 */
	public static boolean isBleSupported(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Returns false for a missing LE feature or adapter before the adapter is queried at all.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& adapter != null
				&& (!adapter.isEnabled() || adapter.isMultipleAdvertisementSupported() || adapter.getBluetoothLeAdvertiser() != null);
	}

	/**
	 * Called for every Bluetooth state change while registered.
	 */
	public abstract void onBluetoothStateChanged(Context context, Intent intent);

	protected void registerStateReceiver(Context context) {
		// Keeps at most one registration, under the context of the first call.
		if (receiverContext != null) return;
		// The application context, so the registration is not tied to the caller's activity.
		receiverContext = context.getApplicationContext();
		receiverContext.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	protected void unregisterStateReceiver() {
		// Android throws when unregistering a receiver that is not registered, so this guard comes
		// first.
		if (receiverContext == null) return;
		receiverContext.unregisterReceiver(stateReceiver);
		receiverContext = null;
	}
}
