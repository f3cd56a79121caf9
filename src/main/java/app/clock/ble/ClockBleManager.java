/*
 * Drives BLE clocks in two modes, chosen per clock by DeviceModel.isAdv. Connected clocks get
 * commands written over GATT through BleController and report status in two-part notifications.
 * Advertised clocks get each command packed into the UUID of a non-connectable advertisement and
 * report status in the manufacturer data of scan packets. Scan results and notifications are
 * parsed into DeviceModel objects held in three lists, which onTimerTick flushes to ClockListener
 * instances before it checks for a vanished clock and compares the fresh model with currentModel.
 * Advertised commands pass through one static queue, so only one is on air at a time. initialize
 * must run before commands are sent, and registerReceivers ties scanning to the Bluetooth and
 * location switches.
 */
package app.clock.ble;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.adv.CmdRequest;
import com.alvirex.miotclock.adv.diff.CmdStat;
import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.service.AlarmReceiver;
import com.alvirex.miotclock.service.BootstartService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import app.ble.BleCommands;
import app.ble.BleController;
import app.recyclerview.callbacks.PairConsumer;
import callback.BleCallback;
import callback.ClockListener;
import callback.DeviceListener;
import no.nordicsemi.android.ble.observer.ConnectionObserver;
import packet.PacketBuilder;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import store.DeviceStore;
import util.AppLog;
import util.HexUtil;
import util.ScanRecordParser;
import util.TaskRunner;
import util.TimeFormats;

/**
 * Singleton reached through getInstance. Fields used here but not declared here, such as sequence,
 * advertising, leAdvertiser, advertiseCallback, context and DEBUG, come from BleAdvertiseBase.
 */
public class ClockBleManager extends BleAdvertiseBase {

	private static final String TAG;

	static {
		TAG = "b";
		// The queue is static, so with the singleton there is one command queue for the whole
		// process.
		commandQueue = new ArrayList<>();
	}

	private DeviceListener<DeviceModel, BluetoothDevice> connectionListener;
	private PairConsumer<DeviceModel> deviceChangeListener;
	private PairConsumer<List<AlarmModel>> alarmListListener;
	private BleController gattManager;
	/**
	 * Passed to BleController in initialize, so every GATT notification reaches handleNotify,
	 * which joins the two packets before parsing.
	 */
	BleController.DataCallback notifyListener = (device, data) -> handleNotify(device, data);
	/**
	 * One callback per command type. A second request of the same type, sent before the first
	 * completes, replaces the stored callback, so only the newer caller is answered.
	 */
	private static final HashMap<CmdStat, BleCallback> commandCallbacks = new HashMap<>();
	/**
	 * The advertised command now on air. runNextCommand starts no other command until this one is
	 * marked complete.
	 */
	private volatile CmdRequest currentRequest = null;
	/**
	 * How long each advertised command stays on air before its timer completes it and the next one
	 * starts.
	 */
	protected volatile long timeoutMillis = 1000L;
	/**
	 * Set only through tryBeginConnect and cleared through clearConnecting. While it is false,
	 * advertised commands are refused with code 402.
	 */
	private AtomicBoolean connecting = new AtomicBoolean(false);
	/**
	 * The last alarm-set or alarm-delete request, kept so that resendCommand can queue it again.
	 */
	CmdRequest pendingCommand;
	private static final ArrayList<CmdRequest> commandQueue;
	private DeviceModel currentModel = null;
	/**
	 * Guards connectDevice against a second attempt. Cleared when the observer reports a
	 * disconnect and in disconnect.
	 */
	private boolean connectStarted = false;
	protected volatile Timer busyTimer = null;
	/**
	 * Delay used by startBusyTimer. scheduleBusyReset raises any value below 1000 to 1000.
	 */
	private int busyTimeoutMs = 2000;
	protected volatile Timer commandTimer = null;

	/**
	 * Updated by the two receivers. updateScanState scans only while this flag and locationEnabled
	 * are both true.
	 */
	public boolean bluetoothEnabled = false;
	public boolean locationEnabled = false;

	public boolean isConnectStarted() {
		return connectStarted;
	}

	public void connectDevice(BluetoothDevice device) {
		AppLog.debug("connectDevice","device:" +device);
		// A call while an attempt is already started does nothing. A null device does nothing too,
		// which is what connect passes when the MAC has not been seen in a scan.
		if (isConnectStarted() || device == null)
			return;


		setConnectStarted(true);
		currentDevice = device;
		gattManager.connectDevice(device);
		// Busy is set so that onTimeCheck and the tick-20 offline check pause until onDeviceReady
		// or onDeviceDisconnected clears it. Scanning stops because the device is already found.
		setBusy(true);
		stopScan();



	}


	/**
	 * Keeps at most one status request in flight. Once alarmAcked is set by a success, this
	 * returns without sending, and nothing here clears it. Nothing is sent with no current clock.
	 */
	public void retryRequestStatus() {
		if (alarmAcked || alarmRequested || currentModel == null)
			return;
		// The flag is set before sending. alarmCallback clears it on success and on failure, and
		// only then can another request go out.
		alarmRequested = true;
		sendStatusRequest(alarmCallback);
	}

	public void setPaused(boolean paused) {
		// While paused, onTimerTick still flushes device lists but skips the comparison with
		// currentModel.
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * 16進制的字符串表示转成bytes数组
	 * @param hexString 16進制的字符串表示
	 * @return byte[]
	 */
	private byte[] hexToBytes(String hexString) {
		return HexUtil.hexToBytes(hexString);
	}

	/**
	 * Closed in initialize and cleared in onConnectFailed.
	 */
	private Advertiser advertiser = new Advertiser();
	/**
	 * Indexed by currentModel.productId in buildAdvUuid. Both lists stay empty until
	 * initUuidPrefixes runs.
	 */
	private List<String> uuidPrefixes = new ArrayList<>();
	/**
	 * Compared with the start of the manufacturer-data hex in onScanResult.
	 */
	private List<String> manufacturerPrefixes = new ArrayList<>();

	private void initUuidPrefixes() {
		// Both lists are replaced rather than appended to, so calling initialize again does not
		// add duplicates.
		uuidPrefixes = new ArrayList<>();
		uuidPrefixes.add("2A66");
		manufacturerPrefixes = new ArrayList<>();
		manufacturerPrefixes.add("662A");
	}

	/**
	 * 获取BLE廣播的UUID
	 * @param command 要發送的Bytes
	 * @return UUID
	 */
	private UUID buildAdvUuid(byte[] command) {
		StringBuilder sb = new StringBuilder();
		// PacketBuilder combines the command with the current clock's MAC. Only the first 14 bytes
		// of the result fit after the 4-digit prefix.
		byte[] advData = PacketBuilder.buildAdvData(command, getCurrentMac());
		// With no current clock the first prefix is used. The prefix forms the first half of the
		// UUID's first group.
		sb.append(currentModel == null ? uuidPrefixes.get(0): uuidPrefixes.get(currentModel.productId));
		for (int i = 0; i < 14; i++) {
			// Dashes before bytes 2, 4, 6 and 8 give the standard 8-4-4-4-12 grouping: prefix plus
			// bytes 0-1, then 2-3, 4-5, 6-7 and 8-13.
			if (i == 2 || i == 4 || i == 6 || i == 8)
				sb.append("-");
			// Bytes past the end of advData are written as 00. A 10-byte packet, for example, ends
			// in eight zero digits.
			sb.append(i < advData.length ? String.format("%02x", advData[i]) : String.format("%02x", 0));
		}
		// fromString accepts the mix of the uppercase prefix and the lowercase %02x digits.
		return UUID.fromString(sb.toString());
	}

	/**
	 * 獲取蓝牙廣播的配置（模式、強度、是否可連接等）
	 * @return AdvertiseSettings
	 */
	private AdvertiseSettings buildAdvertiseSettings() {
		AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
		settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
		settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
		// Non-connectable, since the clock reads the command from the packet itself.
		settingsBuilder.setConnectable(false);
		// Timeout 0 means no time limit, so the advertisement runs until stopAdvertising.
		settingsBuilder.setTimeout(0);
		return settingsBuilder.build();
	}

	/**
	 * 构建BLE廣播的廠商數據(23Bytes)
	 * [0-1] 0x02 0x15
	 * [2-17] uuid
	 * [18-19] major
	 * [20-21] minor
	 * [22] Tx Power
	 * @param proximityUuid UUID对象
	 * @param major 2Bytes
	 * @param minor 2Bytes
	 * @param txPower 1Byte
	 * @return AdvertiseData
	 */
	private static AdvertiseData buildAdvertiseData(UUID proximityUuid, short major, short minor, byte txPower) {
		AppLog.debug("startAdvertising", "proximityUuid:" + proximityUuid.toString());
		int i = 0;
		// UUID.toString always gives 32 hex digits once the dashes are removed, so the loop fills
		// exactly 16 bytes.
		char[] uuidstr = proximityUuid.toString().replaceAll("-", "").toCharArray();
		byte[] uuidA = new byte[16];

		for (int j = 0; j < uuidstr.length; j += 2) {
			AppLog.debug("startAdvertising", "uuidstr:" + uuidstr[j] + " " + uuidstr[j + 1] + " i:" + j);
			// Each pair of digits becomes one byte, the first digit being the high nibble. For
			// example, "fe" becomes 0xFE.
			uuidA[i++] = (byte) ((Integer.parseInt("" + uuidstr[j], 16) << 4) | Integer.parseInt("" + uuidstr[j + 1], 16));
		}

		byte[] majorA = new byte[2];
		// Major is stored low byte first, while minor below is stored high byte first.
		// startAdvertising passes 0 for both, so both come out as zero bytes.
		majorA[0] = (byte) (major & 0xff);
		majorA[1] = (byte) (major >> 8);
		byte[] minorA = new byte[2];
		minorA[0] = (byte) (minor >> 8);
		minorA[1] = (byte) (minor & 0xff);
		byte[] txPowerA = new byte[]{txPower};


		byte[] manufacturerData = new byte[23];
		byte[] prefixData = new byte[]{0x02, 0x15};
		System.arraycopy(prefixData, 0, manufacturerData, 0, 2);
		System.arraycopy(uuidA, 0, manufacturerData, 2, 16);
		System.arraycopy(majorA, 0, manufacturerData, 18, 2);
		System.arraycopy(minorA, 0, manufacturerData, 20, 2);
		System.arraycopy(txPowerA, 0, manufacturerData, 22, 1);

		AdvertiseData.Builder advBuilder = new AdvertiseData.Builder();
		// 0x004c is the manufacturer ID given to addManufacturerData, and the 23 bytes are its
		// payload.
		advBuilder.addManufacturerData(0x004c, manufacturerData);

		return advBuilder.build();
	}


	public static boolean isLocationEnabled(Context context) {
		// Below API 23 the method returns true without checking anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int locationMode;
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				// A missing setting is treated as location off.
				locationMode = Settings.Secure.LOCATION_MODE_OFF;
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		}
		return true;
	}


	private BluetoothDevice findDeviceByMac(String mac) {
		// Linear search of the devices that onScanResult matched by service UUID. It returns null
		// for a MAC that was never seen; mac must be non-null, since equals is called on it.
		AppLog.debug("getDevice", "deviceList.size:" + scannedDevices.size());
		if (scannedDevices.size() > 0) {
			for (BluetoothDevice device : scannedDevices) {
				if (mac.equals(device.getAddress())) {
					return device;
				}
			}
		}
		return null;
	}

	private List<ClockListener> snapshotListeners() {
		// Creates the map lazily, and the very first call returns an empty list.
		if (listeners == null) {
			listeners = new ConcurrentHashMap<>();
			return new ArrayList<>();
		}
		// Dispatch works on a copy, so a listener that adds or removes listeners during a callback
		// does not disturb the loop.
		List<ClockListener> list = new ArrayList<>();
		for (Map.Entry<String, ClockListener> entry : listeners.entrySet()) {
			ClockListener listener = entry.getValue();
			if (listener != null) {
				list.add(listener);
			}
		}
		return list;
	}

	/**
	 * The GATT device to reconnect to. onScanResult reconnects when it sees this address again,
	 * and disconnect clears it.
	 */
	BluetoothDevice currentDevice = null;
	/**
	 * Receives the (old, new) pair from onModelChanged.
	 */
	private PairConsumer<DeviceModel> deviceListener;

	public void connect(DeviceModel deviceModel, AlertDialog dialog) {
		AppLog.debug("connect","model:" +deviceModel);
		// Assigned before the null check, so connect(null, …) clears the selection and the
		// connecting flag.
		currentModel = deviceModel;
		if (deviceModel == null) {
			clearConnecting();
			return;
		}
		BluetoothDevice device = findDeviceByMac(deviceModel.mac);
		// The dialog is shown only when the device was found, so dialog must be non-null in that
		// case.
		if (device != null)
			dialog.show();
		try {
			// Blocks the calling thread for 500 ms before connecting. An interrupt skips the
			// connect and is only printed.
			Thread.sleep(500);
			connectDevice(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private boolean paused = false;


	private void sendStatusRequest(BleCallback callback) {
		// currentModel must be non-null here; retryRequestStatus, its caller, checks this.
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// The advertised status request is typed CmdStat.Error, so its callback is stored and
			// delivered under that key.
			CmdRequest request = new CmdRequest(CmdStat.Error, PacketBuilder.buildStatusPacket(seq), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildStatusRequest(seq);
			// On the GATT path the callback hears only onSuccess, once the controller reports the
			// write as sent; createWriteCallback never calls onFailed.
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	private int nextSequence() {
		// Cycles through 1..255. For example, 254 gives 255, and 255 wraps to 1. After a reset to
		// 0, the next value is 1.
		sequence = (sequence >= 0xff) ? 1 : (sequence + 1);
		return sequence;
	}

	public void setScrollScreen(boolean enable, BleCallback callback) {
		if (currentModel == null)
			return;
		// Same pattern as the other setters. Advertised clocks need the connecting flag, otherwise
		// onFailed gets 402, and the packet goes through the command queue. Connected clocks get a
		// direct GATT write.
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			// The sequence number is drawn only after the checks pass, so a refused command does
			// not advance it.
			int seq = nextSequence();
			CmdRequest request = new CmdRequest(CmdStat.SendScrollScreen, PacketBuilder.buildScrollScreen(seq, enable), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildScrollScreenCommand(seq, enable);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setAlarmListListener(PairConsumer<List<AlarmModel>> listener) {
		alarmListListener = listener;
	}

	public void setDeviceChangeListener(PairConsumer<DeviceModel> listener) {
		deviceChangeListener = listener;
	}

	public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
		try {
			// [0]: 服务 UUID, [3]: 廠商數據
			String[] data = ScanRecordParser.parse(scanRecord);
			String payloadHex;

			// A non-empty service UUID marks a clock in GATT mode, and only an exact,
			// case-sensitive match with proximityUuid is accepted.
			if (data[0] != null && data[0].length() > 0) {
				if (data[0].equals(proximityUuid)) {
					AppLog.debug("onLeScan", "mac:" + device.getAddress());
					addScannedDevice(device);
					// A clock remembered in currentDevice is reconnected when seen again.
					// connectDevice ignores the call while an attempt is already started, so
					// repeated advertisements do not start a second one.
					if (currentDevice != null && currentDevice.getAddress().equals(device.getAddress())) {
						connectDevice(device);
					} else {
						onDeviceFound(device, rssi);
					}
				}
			} else {
				// Without a service UUID, the record is read as an advertised clock when its
				// manufacturer hex starts with a known prefix.
				int index = matchManufacturerPrefix(data[3]);

				if (index != -1) {
					String prefix = manufacturerPrefixes.get(index);
					AppLog.debug("--" + prefix, device.getAddress() + " manufacturer data:" + data[3]);
					String mac = device.getAddress().replace(":", "");
					// Removes every occurrence of the prefix and of the colon-free MAC, wherever
					// they appear. Example: "662A" + "AABBCCDDEEFF" + "0012" leaves "0012".
					// Matching is exact text, so letter case must agree with getAddress.
					payloadHex = data[3].replace(prefix, "").replace(mac, "");

					byte[] payload = hexToBytes(payloadHex);
					// Padding to 32 bytes lets parseAdvData read fixed offsets. A payload longer
					// than 32 bytes throws and is caught below.
					byte[] paddedPayload = new byte[32];
					System.arraycopy(payload, 0, paddedPayload, 0, payload.length);
					parseAdvData(device, rssi, paddedPayload, payloadHex);
				}
			}
		} catch (Exception e) {
			// Any parse failure drops only this one scan result.
			e.printStackTrace();
		}
	}

	/**
	 * The first prefix that matches wins. Null or empty data returns -1.
	 */
	private int matchManufacturerPrefix(String data) {
		if (!TextUtils.isEmpty(data)) {
			for (int i = 0; i < manufacturerPrefixes.size(); i++) {
				if (data.startsWith(manufacturerPrefixes.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	public void startAdvertising(UUID proximityUuid) {

		// Returns when already advertising. deliverResult stops the previous advertisement before
		// starting the next command, so each command gets its own advertisement.
		if (!isBleReady() || advertising)
			return;

		// 进行LEAdv广播
		AdvertiseSettings advSettings = buildAdvertiseSettings();

		if (leAdvertiser != null) {
			try {

				// Fixed major 0, minor 0 and tx byte 3; only the UUID changes from one command to
				// the next.
				AdvertiseData advData = buildAdvertiseData(proximityUuid, (short) 0, (short) 0, (byte) 3);
				if (advertising) {
					leAdvertiser.stopAdvertising(advertiseCallback);
				}
				// Set before the start call, so stopAdvertising can stop this advertisement later.
				advertising = true;
				AppLog.debug("startAdvertising", "startAdvertising2...");
				leAdvertiser.startAdvertising(advSettings, advData, advertiseCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopAdvertising() {
		// If BLE is not ready, nothing is stopped and the advertising flag keeps its value.
		if (isBleReady() && advertising && leAdvertiser != null) {
			AppLog.debug("", "stopAdvertising...");
			leAdvertiser.stopAdvertising(advertiseCallback);
			advertising = false;
		}
	}

	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without a Bluetooth adapter reports false.
		return adapter != null && adapter.isEnabled();
	}

	private boolean receiversRegistered = false;

	/**
	 * Must mirror registerReceivers, including the API 23 condition. Does nothing when
	 * registerReceivers has not run, since unregistering a receiver that was never registered
	 * throws IllegalArgumentException.
	 */
	public void unregisterReceivers(Application application) {
		if (!receiversRegistered)
			return;
		receiversRegistered = false;
		application.unregisterReceiver(bluetoothReceiver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			application.unregisterReceiver(locationReceiver);
	}

	public void registerReceivers(Application application) {
		// The current states are read before registering, so updateScanState has valid flags
		// before the first broadcast arrives.
		receiversRegistered = true;
		bluetoothEnabled = isBluetoothEnabled();
		locationEnabled = isLocationEnabled(application);

		application.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		// The location receiver is registered only on API 23 and later, which unregisterReceivers
		// mirrors.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			application.registerReceiver(locationReceiver, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
		}
	}

	/**
	 * Keyed by a caller-chosen string and created lazily by snapshotListeners or removeListener.
	 */
	private Map<String, ClockListener> listeners;



	private synchronized void setConnectionState(int connState) {
		int prevConnState = connectionState;
		// Value 0 never fires, so disconnect can reset the stored state to 0 without telling
		// anyone.
		if (connState != 0) {
			// Repeats do not fire: two 2201 posts in a row notify listeners once.
			if (prevConnState != connState) {
				connectionState = connState;
				propertySupport.firePropertyChange("ConnState", prevConnState, connState);
			}
		}
	}

	/**
	 * The last value fired as "ConnState"; 0 means none yet.
	 */
	private int connectionState;
	public void postConnectionEvent(int state) {
		// Runs on TaskRunner, so property listeners are called off the caller's thread. The
		// synchronized setter applies concurrent posts one at a time.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				setConnectionState(state);
			}
		});
	}

	public boolean clearConnecting() {
		// Returns true only when the flag was actually set and has now been cleared.
		return connecting.compareAndSet(true, false);
	}

	public boolean tryBeginConnect() {
		// Only the caller that flips the flag from false to true gets true, so selectDevice posts
		// 2200 once per selection.
		return connecting.compareAndSet(false, true);
	}

	public boolean isConnecting() {
		// Both conditions must hold, so before initialize succeeds, advertised commands are
		// refused with 402.
		return isBleReady() && connecting.get();
	}

	public String getCurrentMac() {
		return currentModel == null ? null : currentModel.getMac();
	}

	public synchronized boolean enqueueCommand(CmdRequest request, BleCallback requestCallback) {
		boolean enqueued = false;
		// Requests with no type or with empty data are rejected, and the method returns false.
		if (request != null && request.getType() != null && request.getDatas() != null && request.getDatas().length > 0) {
			if (DEBUG) {
				AppLog.debug("enqueue", "enqueue:" + request.getType().name());
			}
			enqueued = true;
			if (requestCallback != null) {
				// A null callback leaves any earlier callback for this type in place.
				commandCallbacks.put(request.getType(), requestCallback);
			}
			// Uses CmdRequest.equals. An equal request still waiting is overwritten in its place,
			// keeping its turn in the queue.
			int pos = commandQueue.indexOf(request);
			if (pos == -1) {
				commandQueue.add(request);
			} else {
				commandQueue.set(pos, request);
			}
			// Starts the request at once if nothing is on air; otherwise it waits for
			// deliverResult.
			runNextCommand();
		}
		return enqueued;
	}


	protected void addNotifyDevice(DeviceModel device) {
		// DeviceModel.equals decides what counts as a duplicate. A match is overwritten, so the
		// list holds the newest object for each clock. notifyDevices is emptied on ordinary ticks.
		int i = notifyDevices.indexOf(device);
		if (i == -1) {
			notifyDevices.add(device);
		} else {
			notifyDevices.set(i, device);
		}

	}
	protected void addTimeCheckDevice(DeviceModel device) {
		// Emptied on every tick-20 call, so its contents show which clocks were seen since the
		// last one.
		int i = timeCheckDevices.indexOf(device);
		if (i == -1) {
			timeCheckDevices.add(device);
		} else {
			timeCheckDevices.set(i, device);
		}

	}

	protected void addKnownDevice(DeviceModel device) {
		// Only this method changes knownDevices and nothing empties it, so it is the lasting
		// registry that parsing looks models up in.
		int i = knownDevices.indexOf(device);
		if (i == -1) {
			knownDevices.add(device);
		} else {
			knownDevices.set(i, device);
		}
	}

	public void initialize(Context context, BleCallback callback) {
		// Stored for the AM/PM strings used by parseAlarm and sendAlarm.
		this.context = context;

		gattManager = new BleController(context, notifyListener); // 建立gatt
		gattManager.setConnectionObserver(new ConnectionObserver() {
			@Override
			public void onDeviceConnecting(BluetoothDevice device) {
				AppLog.debug("setConnectionObserver","onDeviceConnecting");
			}

			@Override
			public void onDeviceConnected(BluetoothDevice device) {
				AppLog.debug("setConnectionObserver","onDeviceConnected");
			}

			@Override
			public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {
				AppLog.debug("setConnectionObserver","onDeviceFailedToConnect");
				// Retries at once, with no limit on the number of retries.
				gattManager.connect();
			}

			@Override
			public void onDeviceReady(BluetoothDevice device) {
				AppLog.debug("setConnectionObserver","onDeviceReady");
				// Scanning stops, busy clears, and 2200 is posted to the property listeners.
				stopScan();
				setBusy(false);
				postConnectionEvent(2200);
			}

			@Override
			public void onDeviceDisconnecting(BluetoothDevice device) {
				AppLog.debug("setConnectionObserver","onDeviceDisconnecting");
			}

			@Override
			public void onDeviceDisconnected(BluetoothDevice device, int reason) {
				AppLog.debug("setConnectionObserver","onDeviceDisconnected");
				setBusy(false);
				// Clearing connectStarted and restarting the scan lets onScanResult reconnect once
				// currentDevice is seen again.
				setConnectStarted(false);
				postConnectionEvent(2201);
				startScan();
			}

		});
		scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				super.onScanResult(callbackType, result);
				// Each result is forwarded with its raw scan-record bytes for ScanRecordParser.
				ClockBleManager.this.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
			}

			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				// Batches reach only the superclass. With a report delay of 0, results arrive one
				// at a time through onScanResult instead.
				super.onBatchScanResults(results);
			}

			@Override
			public void onScanFailed(int errorCode) {
				super.onScanFailed(errorCode);
			}
		};
		ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Aggressive matching is set only on API 23 and later.
			settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
		}
		// Balanced scan mode with immediate reports and one advertisement per match.
		scanSettings = settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
				.setReportDelay(0L).setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
				.build();
		// Reports success before the prefixes are filled and before BLE is marked ready. Until
		// then, isConnecting stays false and advertised commands are refused.
		if (skipBleCheck) {
			if (callback != null) {
				callback.onSuccess(true);
			}
			return;
		}
		// Fails with 401, and BLE stays not ready.
		if (!BleAdvertiseBase.isBleSupported(context)) {
			if (callback != null) {
				callback.onFailed(401, "Error:Bluetooth LE advertising not supported!");
			}
			return;
		}
		if (advertiser != null) {
			advertiser.close();
		}
		initUuidPrefixes();
		// From here on, isConnecting and startAdvertising can proceed.
		setBleReady(true);
		if (callback != null) {
			callback.onSuccess(true);
		}
	}



	protected long getTimeout() {
		return timeoutMillis;
	}

	public boolean isBusy() {
		return busy.get();
	}

	public void setBusy(boolean set) {
		busy.set(set);
	}

	protected void scheduleBusyReset(int delay) {
		// The previous timer is cancelled, so only the latest schedule clears busy.
		cancelTimer(busyTimer);
		busyTimer = new Timer();
		// Example: startBusyTimer passes 2000, so busy clears two seconds after a command
		// finishes. A delay of 300 would be raised to 1000.
		busyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Busy clears only if no command is waiting. A queued command is started by
				// deliverResult and sets busy again anyway.
				if (commandQueue.isEmpty()) {
					setBusy(false);
				}
			}
		}, delay < 1000 ? 1000 : delay);

	}

	protected void startBusyTimer() {
		scheduleBusyReset(getBusyTimeoutMs());
	}

	private int getBusyTimeoutMs() {
		return busyTimeoutMs;
	}

	protected void cancelBusyTimer() {
		// Clears busy at once instead of waiting for the timer.
		setBusy(false);
		if (busyTimer != null) {
			busyTimer.cancel();
			busyTimer = null;
		}
	}
	public void setConnectStarted(boolean connectStarted) {
		this.connectStarted = connectStarted;
	}

	/**
	 * Scratch list rebuilt by each status parse. Pages 1 and 2 of parseAdvData read whatever codes
	 * the most recent status parse left in it.
	 */
	ArrayList<Integer> alarmCodes = new ArrayList<>();
	/**
	 * Scratch list for the deletion case. It is cloned before being assigned, so the model never
	 * holds this list itself.
	 */
	ArrayList<AlarmModel> matchedAlarms = new ArrayList<>();

	private ArrayList<BluetoothDevice> scannedDevices = new ArrayList<>();

	private void addScannedDevice(BluetoothDevice newDevice) {
		// Deduplicates by address. A newer object for an address already seen replaces the old one
		// in its slot.
		if (scannedDevices.size() > 0) {
			boolean isExisting = false;
			for (int i = 0; i < scannedDevices.size(); i++) {
				if (newDevice.getAddress().equals(scannedDevices.get(i).getAddress())) {
					scannedDevices.set(i, newDevice);
					isExisting = true;
					break;
				}
			}
			if (isExisting)
				return;
		}
		scannedDevices.add(newDevice);
	}

	private final ArrayList<DeviceModel> notifyDevices = new ArrayList<>();
	private final ArrayList<DeviceModel> knownDevices = new ArrayList<>();
	private final ArrayList<DeviceModel> timeCheckDevices = new ArrayList<>();
	/**
	 * Chooses where parse results go: to connectionListener when true, to
	 * ClockListener.onDeviceUpdated when false.
	 */
	private volatile boolean connected = false;
	private AtomicBoolean busy = new AtomicBoolean(false);


	private void parseNotifyData(BluetoothDevice device, byte[] notifyBuffer) {
		String mac = device.getAddress();
		DeviceModel deviceModel = new DeviceModel();


		// Reuses the stored model, so the alarm list and other fields carry over from earlier
		// packets.
		boolean isExisting = false;
		if (knownDevices.size() > 0) {
			for (DeviceModel m : knownDevices) {
				if (m.getMac().equals(mac)) {
					deviceModel = m;
					isExisting = true;
					break;
				}
			}
		}


		// handleNotify always writes 1 into byte 0, so on this path only a clock already in
		// knownDevices is updated.
		if (notifyBuffer[0] != 0) {
			if (!isExisting) {

				return;
			}
		}
		deviceModel.setAdv(false);
		deviceModel.setOnline(true);
		deviceModel.setMac(mac);
		// The name is copied from the current selection, since packets do not carry it.
		if (currentModel != null && mac.equals(currentModel.mac)) {
			deviceModel.setClockName(currentModel.getClockName());

		}

		// Example: byte 1 = 0x2D gives timer state 1, 24-hour on, scrolling on, light control off,
		// temperature unit 1, RGB off and auto color off.
		deviceModel.setTimerStat(notifyBuffer[1] & 0x3);
		boolean is24Hour = ((notifyBuffer[1] & 0x4) >> 2) == 1;
		deviceModel.setIs24HourMode(is24Hour);// 設置 24 小時表示
		deviceModel.setScrollScreenStat(((notifyBuffer[1] & 0x8) >> 3) == 1); // 自動頁面切換設置
		deviceModel.setLightControlStat(((notifyBuffer[1] & 0x10) >> 4) == 1);   // 光センサー調光設置
		deviceModel.setTemperatureUnit((notifyBuffer[1] & 0x20) >> 5);   //温度单位
		deviceModel.setRgbLight(((notifyBuffer[1] & 0x40) >> 6) == 1);      //RGB彩色灯
		deviceModel.setAutoColorSwStat(((notifyBuffer[1] & 0x80) >> 7) == 1);   //自动变色开关
		// Byte 2 holds the version in its low nibble and four capability or switch flags in bits
		// 4-7.
		deviceModel.setVersion(notifyBuffer[2] & 0xf);   // 版本
		deviceModel.setHasTemperature(((notifyBuffer[2] & 0x10) >> 4) == 1);    //是否有温度
		deviceModel.setHasRgbLight(((notifyBuffer[2] & 0x20) >> 5) == 1);   //是否有RGB灯
		deviceModel.setHasLightControl(((notifyBuffer[2] & 0x40) >> 6) == 1);   //是否有光控
		deviceModel.setSecondHandSwStat(((notifyBuffer[2] & 0x80) >> 7) == 1);   //秒針开關


		int[] datacode = new int[2];
		AppLog.info("dataParser", "code:" + HexUtil.toHex(new byte[]{notifyBuffer[15], notifyBuffer[16]}));
		alarmCodes.clear();

		// 闹钟 code 按顺序排列，0xf 表示结束
		if ((notifyBuffer[15] & 0xf0) != 0xf0) {
			// Nibbles are read high then low across bytes 15 and 16, stopping at the first 0xF.
			// Example: 0x12 then 0x3F gives codes [1, 2, 3], and 0xF1 gives no codes. At most four
			// codes are read.
			datacode[0] = (notifyBuffer[15] & 0xf0) >> 4;
			alarmCodes.add(datacode[0]);

			if ((notifyBuffer[15] & 0xf) != 0xf) {
				datacode[1] = notifyBuffer[15] & 0xf;
				alarmCodes.add(datacode[1]);

				if ((notifyBuffer[16] & 0xf0) != 0xf0) {
					datacode[0] = (notifyBuffer[16] & 0xf0) >> 4;
					alarmCodes.add(datacode[0]);

					if ((notifyBuffer[16] & 0xf) != 0xf) {
						datacode[1] = notifyBuffer[16] & 0xf;
						alarmCodes.add(datacode[1]);
					}
				}
			}
		}

		deviceModel.setCreateTime(TimeFormats.dateTimeFormat.format(new Date()));
		// Subtracts 500 from the combined value, so a combined value of 500 becomes 0 and 735
		// becomes 235.
		deviceModel.setTemperature(HexUtil.combineBytes(notifyBuffer[4], notifyBuffer[3]) - 500);
		deviceModel.setPage(notifyBuffer[5] & 0xff);
		deviceModel.setLighteness(notifyBuffer[6] & 0xff);
		deviceModel.setRgbLightLevel(notifyBuffer[7] & 0xff);
		deviceModel.setRgbLightness(notifyBuffer[8] & 0xff);
		// When there are at least as many codes as stored alarms, one mismatch by position clears
		// the list. Example: stored codes [1, 2] and new codes [2, 1, 3] differ at position 0, so
		// the list is emptied.
		if (alarmCodes.size() >= deviceModel.alarmList.size()) {
			for (int i = 0; i < deviceModel.alarmList.size(); i++) {
				if (deviceModel.alarmList.get(i).getCode() != alarmCodes.get(i)) {
					deviceModel.alarmList.clear();
					break;
				}
			}
		}

		// 删除顺序不同处理
		if ((alarmCodes.size() < deviceModel.alarmList.size())) {
			// Keeps the stored alarms whose codes are still reported, in reported order. Example:
			// stored [1, 2, 3] and new [1, 3] keep alarms 1 and 3.
			matchedAlarms.clear();
			for (int v : alarmCodes) {
				for (int i = 0; i < deviceModel.alarmList.size(); i++) {
					if (v == deviceModel.alarmList.get(i).getCode()) {
						matchedAlarms.add(deviceModel.alarmList.get(i));
						break;
					}
				}
			}
			deviceModel.alarmList = (ArrayList<AlarmModel>) matchedAlarms.clone();
		}
		byte[] data = new byte[6];
		// Alarm slot 1 is bytes 9-14. Slots 2, 3 and 4 follow at bytes 17, 23 and 29.
		System.arraycopy(notifyBuffer, 9, data, 0, 6);
		AlarmModel alarmModel = parseAlarm(mac, 1, data, is24Hour);

		// A slot is stored only when its code matches the code list at that position. A mismatch
		// asks the clock for its status again.
		if (alarmCodes.size() >= 1) {
			if (alarmCodes.get(0) == alarmModel.getCode()) {
				deviceModel.setIndexAlarmModel(1, alarmModel);
			} else {
				retryRequestStatus();
			}
		}
		// handleNotify builds a 35-byte buffer, so all four slots are read on this path.
		if (notifyBuffer.length > 22) {
			byte[] data2 = new byte[6];
			System.arraycopy(notifyBuffer, 17, data2, 0, 6);
			AlarmModel alarmModel2 = parseAlarm(mac, 2, data2, is24Hour);

			if (alarmCodes.size() >= 2) {
				if (alarmCodes.get(1) == alarmModel2.getCode()) {
					deviceModel.setIndexAlarmModel(2, alarmModel2);
				} else {
					retryRequestStatus();

				}
			}
			if (notifyBuffer.length > 28) {
				byte[] data3 = new byte[6];
				System.arraycopy(notifyBuffer, 23, data3, 0, 6);
				AlarmModel alarmModel3 = parseAlarm(mac, 3, data3, is24Hour);

				if (alarmCodes.size() >= 3) {
					if (alarmCodes.get(2) == alarmModel3.getCode()) {
						deviceModel.setIndexAlarmModel(3, alarmModel3);
					} else {
						retryRequestStatus();

					}
				}
				if (notifyBuffer.length > 34) {

					byte[] data4 = new byte[6];
					System.arraycopy(notifyBuffer, 29, data4, 0, 6);

					AlarmModel alarmModel4 = parseAlarm(mac, 4, data4, is24Hour);
					if (alarmCodes.size() >= 4) {
						if (alarmCodes.get(3) == alarmModel4.getCode()) {
							deviceModel.setIndexAlarmModel(4, alarmModel4);
						} else {
							retryRequestStatus();
						}
					}
				}
			}
		}
		// Stored in all three lists: the registry, the next ordinary-tick flush and the next
		// tick-20 flush.
		addKnownDevice(deviceModel);
		addNotifyDevice(deviceModel);
		addTimeCheckDevice(deviceModel);

		AppLog.verbose("dataParser", deviceModel);
		if (isConnected()) {
			notifyConnectionListener(deviceModel, device);
		} else {
			notifyDeviceUpdated(deviceModel);
		}
	}

	private void parseAdvData(BluetoothDevice device, int rssi, byte[] advbyte, String kdata_data) {
		String mac = device.getAddress();
		DeviceModel deviceModel = new DeviceModel();

		boolean isExisting = false;
		if (knownDevices.size() > 0) {
			for (DeviceModel m : knownDevices) {
				if (m.getMac().equals(mac)) {
					deviceModel = m;
					isExisting = true;
					break;
				}
			}
		}

		// Pages other than 0 carry no status bits, so only a clock already in knownDevices can
		// take them.
		if (advbyte[0] != 0) {
			if (!isExisting) {
				return;
			}
		}
		deviceModel.setAdv(true);
		deviceModel.setOnline(true);
		deviceModel.setMac(mac);
		// Signal strength is recorded only on this path and in onDeviceFound, not from
		// notifications.
		deviceModel.setRssi(rssi);
		if (currentModel != null && mac.equals(currentModel.mac)) {
			deviceModel.setClockName(currentModel.getClockName());
		}
		//广播模式解析
		if (advbyte[0] == 0) {
			// Page 0 follows the notification layout for bytes 1 to 16: status bits, measurements,
			// alarm slot 1 and the code bytes.
			deviceModel.setTimerStat(advbyte[1] & 0x3);
			boolean is24Hour = ((advbyte[1] & 0x4) >> 2) == 1;
			deviceModel.setIs24HourMode(is24Hour);// 設置 24 小時表示
			deviceModel.setScrollScreenStat(((advbyte[1] & 0x8) >> 3) == 1); // 自動頁面切換設置
			deviceModel.setLightControlStat(((advbyte[1] & 0x10) >> 4) == 1);   // 光センサー調光設置
			deviceModel.setTemperatureUnit((advbyte[1] & 0x20) >> 5);   //温度单位
			deviceModel.setRgbLight(((advbyte[1] & 0x40) >> 6) == 1);      //RGB彩色灯
			deviceModel.setAutoColorSwStat(((advbyte[1] & 0x80) >> 7) == 1);   //自动变色开关
			deviceModel.setVersion(advbyte[2] & 0xf);   // 版本
			deviceModel.setHasTemperature(((advbyte[2] & 0x10) >> 4) == 1);    //是否有温度
			deviceModel.setHasRgbLight(((advbyte[2] & 0x20) >> 5) == 1);   //是否有RGB灯
			deviceModel.setHasLightControl(((advbyte[2] & 0x40) >> 6) == 1);   //是否有光控
			deviceModel.setSecondHandSwStat(((advbyte[2] & 0x80) >> 7) == 1);   //秒針开關


			int[] datacode = new int[2];
			AppLog.info("dataParser", "code:" + HexUtil.toHex(new byte[]{advbyte[15], advbyte[16]}));
			alarmCodes.clear();

			// 闹钟 code 按顺序排列，0xf 表示结束
			if ((advbyte[15] & 0xf0) != 0xf0) {
				datacode[0] = (advbyte[15] & 0xf0) >> 4;
				alarmCodes.add(datacode[0]);

				if ((advbyte[15] & 0xf) != 0xf) {
					datacode[1] = advbyte[15] & 0xf;
					alarmCodes.add(datacode[1]);

					if ((advbyte[16] & 0xf0) != 0xf0) {
						datacode[0] = (advbyte[16] & 0xf0) >> 4;
						alarmCodes.add(datacode[0]);

						if ((advbyte[16] & 0xf) != 0xf) {
							datacode[1] = advbyte[16] & 0xf;
							alarmCodes.add(datacode[1]);
						}
					}
				}
			}

			deviceModel.setCreateTime(TimeFormats.dateTimeFormat.format(new Date()));
			deviceModel.setTemperature(HexUtil.combineBytes(advbyte[4], advbyte[3]) - 500);
			deviceModel.setPage(advbyte[5] & 0xff);
			deviceModel.setLighteness(advbyte[6] & 0xff);
			deviceModel.setRgbLightLevel(advbyte[7] & 0xff);
			deviceModel.setRgbLightness(advbyte[8] & 0xff);
			// Same list reconciliation as in parseNotifyData.
			if (alarmCodes.size() >= deviceModel.alarmList.size()) {
				for (int i = 0; i < deviceModel.alarmList.size(); i++) {
					if (deviceModel.alarmList.get(i).getCode() != alarmCodes.get(i)) {
						deviceModel.alarmList.clear();
						break;
					}
				}
			}

			// 删除顺序不同处理
			if ((alarmCodes.size() < deviceModel.alarmList.size())) {
				matchedAlarms.clear();
				for (int v : alarmCodes) {
					for (int i = 0; i < deviceModel.alarmList.size(); i++) {
						if (v == deviceModel.alarmList.get(i).getCode()) {
							matchedAlarms.add(deviceModel.alarmList.get(i));
							break;
						}
					}
				}
				deviceModel.alarmList = (ArrayList<AlarmModel>) matchedAlarms.clone();
			}
			byte[] data = new byte[]{advbyte[9],
					advbyte[10],
					advbyte[11],
					advbyte[12],
					advbyte[13],
					advbyte[14]};

			AlarmModel alarmModel = parseAlarm(mac, 1, data, is24Hour);

			if (alarmCodes.size() >= 1) {
				if (alarmCodes.get(0) == alarmModel.getCode()) {
					deviceModel.setIndexAlarmModel(1, alarmModel);
				} else {

					retryRequestStatus();
				}
			}
		} else if (advbyte[0] == 1) {
			// Page 1 carries alarm slots 2 and 3 at bytes 1-6 and 7-12. It uses the stored 24-hour
			// flag, since this page has no status bits.
			byte[] data2 = new byte[]{advbyte[1],
					advbyte[2],
					advbyte[3],
					advbyte[4],
					advbyte[5],
					advbyte[6]};
			AlarmModel alarmModel2 = parseAlarm(mac, 2, data2, deviceModel.is24HourMode);

			// alarmCodes holds the codes from the most recent status parse of any clock; it is not
			// kept per clock.
			if (alarmCodes.size() >= 2) {
				if (alarmCodes.get(1) == alarmModel2.getCode()) {
					deviceModel.setIndexAlarmModel(2, alarmModel2);
				} else {
					retryRequestStatus();

				}
			}

			byte[] data3 = new byte[]{advbyte[7],
					advbyte[8],
					advbyte[9],
					advbyte[10],
					advbyte[11],
					advbyte[12]};
			AlarmModel alarmModel3 = parseAlarm(mac, 3, data3, deviceModel.is24HourMode);

			if (alarmCodes.size() >= 3) {
				if (alarmCodes.get(2) == alarmModel3.getCode()) {
					deviceModel.setIndexAlarmModel(3, alarmModel3);
				} else {
					retryRequestStatus();

				}
			}
		} else {

			// Any page number other than 0 and 1 carries alarm slot 4 at bytes 1-6.
			byte[] data4 = new byte[]{advbyte[1],
					advbyte[2],
					advbyte[3],
					advbyte[4],
					advbyte[5],
					advbyte[6]};

			AlarmModel alarmModel4 = parseAlarm(mac, 4, data4, deviceModel.is24HourMode);
			if (alarmCodes.size() >= 4) {
				if (alarmCodes.get(3) == alarmModel4.getCode()) {
					deviceModel.setIndexAlarmModel(4, alarmModel4);
				} else {
					retryRequestStatus();

				}
			}
		}

		// Stored and dispatched the same way as a notification parse.
		addKnownDevice(deviceModel);
		addNotifyDevice(deviceModel);
		addTimeCheckDevice(deviceModel);

		if (isConnected()) {
			notifyConnectionListener(deviceModel, device);
		} else {

			notifyDeviceUpdated(deviceModel);
		}

	}

	/**
	 * 解析6字节的闹钟数据
	 */
	private AlarmModel parseAlarm(String mac, int index, byte[] data, boolean is24Hour) {
		AlarmModel alarmModel = new AlarmModel();
		alarmModel.setMac(mac);
		alarmModel.setIndex(index);
		// Byte 0 high nibble is the type; byte 2 high nibble is the code that the code list is
		// matched against.
		alarmModel.setType((data[0] & 0xf0) >> 4);
		alarmModel.setCode((data[2] & 0xf0) >> 4);

		// 11 bit 的分钟数
		int time1 = ((data[0] & 0x7) << 8) + (data[1] & 0xff);
		// Example: byte 0 = 0x1D and byte 1 = 0x28 give (5 << 8) + 40 = 1320 minutes, which is
		// 22:00.
		int hour1 = time1 / 60;
		int minute1 = time1 % 60;
		// The 11-bit field can reach 2047, which is hour 34, so hours above 24 become 0. Hour 24
		// is kept.
		if (hour1 > 24 || hour1 < 0) {
			hour1 = 0;
		}
		if (minute1 > 59 || minute1 < 0) {
			minute1 = 0;
		}
		String suffix1 = "";
		if (!is24Hour) {
			// In 12-hour mode, 0 becomes 12 AM, 12 stays as PM, and 13-24 lose 12 and are PM. So
			// 22:00 becomes "10:00;" plus the PM string, and 24 becomes 12 PM.
			if (hour1 == 0) {
				// The suffix is the localized resource string. sendAlarm and
				// toTwentyFourHourFormat compare against the same strings, so the locale must not
				// change in between.
				suffix1 = ";" + getContext().getString(R.string.AM);
				hour1 = 12;
			} else if (hour1 == 12) {
				suffix1 = ";" + getContext().getString(R.string.PM);
			} else if (hour1 > 12) {
				hour1 -= 12;
				suffix1 = ";" + getContext().getString(R.string.PM);
			} else {
				suffix1 = ";" + getContext().getString(R.string.AM);
			}
		}
		alarmModel.setAlarmTime1(String.format("%02d:%02d", hour1, minute1) + suffix1);
		// Bit 3 of byte 0 is the on/off state of the first time. Bit 3 of byte 2 plays the same
		// role for the second time.
		alarmModel.setAlarmStat1((data[0] & 0x8) > 0);

		int time2 = ((data[2] & 0x7) << 8) + (data[3] & 0xff);
		int hour2 = time2 / 60;
		int minute2 = time2 % 60;
		if (hour2 > 24 || hour2 < 0) {
			hour2 = 0;
		}
		if (minute2 > 59 || minute2 < 0) {
			minute2 = 0;
		}
		String suffix2 = "";
		if (!is24Hour) {
			if (hour2 == 0) {
				suffix2 = ";" + getContext().getString(R.string.AM);
				hour2 = 12;
			} else if (hour2 == 12) {
				suffix2 = ";" + getContext().getString(R.string.PM);
			} else if (hour2 > 12) {
				hour2 -= 12;
				suffix2 = ";" + getContext().getString(R.string.PM);
			} else {
				suffix2 = ";" + getContext().getString(R.string.AM);
			}
		}
		alarmModel.setAlarmTime2(String.format("%02d:%02d", hour2, minute2) + suffix2);
		alarmModel.setAlarmStat2((data[2] & 0x8) > 0);
		// The seven low bits of byte 4 become a binary string, which sendAlarm parses back in base
		// 2.
		alarmModel.setAlarmRepeat(HexUtil.toBinaryString(data[4] & 0x7f, 7));
		// Byte 5 is stored unsigned, 0-255.
		alarmModel.setData(data[5] & 0xff);
		return alarmModel;
	}

	public DeviceModel getCurrentModel() {
		return currentModel;
	}

	protected void resetCommandTimer() {
		// Drops the command timeout and starts the delay that clears busy.
		cancelCommandTimer();
		startBusyTimer();
	}




	protected void cancelCommandTimer() {
		if (commandTimer != null) {
			commandTimer.cancel();
			commandTimer = null;
		}
	}

	/**
	 * The field is not set to null here; callers assign the new Timer right after.
	 */
	private void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	private BleController.WriteCallback createWriteCallback(final BleCallback callback) {
		// Only onDataSent is overridden, so the caller hears success once the write is sent.
		return new BleController.WriteCallback() {
			@Override
			public void onDataSent(BluetoothDevice device) {
				if (callback != null) {
					callback.onSuccess(true);
				}
			}
		};
	}


	private void runNextCommand() {
		// 当前命令未完成时不执行下一条
		if (currentRequest != null && !currentRequest.isComplete()) return;
		// Called while the lock from enqueueCommand or deliverResult is held, so only one thread
		// takes from the queue at a time.
		if (BleAdvertiseBase.DEBUG) AppLog.debug("", "RunningNextCommand:" + commandQueue.size());
		if (commandQueue.isEmpty())
			return;


		// The head is removed before it starts, so the queue runs first in, first out.
		CmdRequest nextRequest = commandQueue.get(0);
		commandQueue.remove(0);
		if (nextRequest != null) {
			setCurrentRequest(nextRequest);
			// 设置超时
			startCommandTimer(getTimeout());
		} else {
			// A null entry is skipped and the next one tried.
			runNextCommand();
		}
	}

	private synchronized void setCurrentRequest(CmdRequest cmdRequest) {
		if (DEBUG)
			AppLog.debug(TAG, "setCurrentRequest " + (cmdRequest == null ? "null" : cmdRequest.toString()));
		currentRequest = cmdRequest;
	}

	private void startCommandTimer(long timeout) {
		cancelCommandTimer();
		// Busy stays set while the command is on air, which pauses the tick comparisons.
		setBusy(true);
		if (currentRequest != null && currentRequest.getDatas() != null) {
			// The command travels inside the advertised UUID built by buildAdvUuid.
			startAdvertising(buildAdvUuid(currentRequest.getDatas()));
		}
		commandTimer = new Timer();
		// When the timeout fires, on the Timer's own thread, the request's type is reported as
		// success with data true. deliverResult then starts the next command. With timeoutMillis
		// at 1000, three queued commands take about three seconds.
		commandTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (currentRequest != null && currentRequest.getType() != null) {
					deliverResult(currentRequest.getType(), true, true);
				}
			}
		}, timeout);
	}


	/**
	 * When true, the next alarm difference in onModelChanged is not reported. Instead the last
	 * command is resent and the flag is reset.
	 */
	public boolean alarmChanged = false;

	private void resendCommand() {
		if (currentModel == null) {
			return;
		}
		if (currentModel.isAdv) {
			// Re-queued with a null callback, so the caller is not answered a second time.
			if (pendingCommand != null) {
				enqueueCommand(pendingCommand, null);
			}
		} else {
			// On GATT clocks the resend is left to the controller.
			gattManager.writeNextPending();
		}
	}

	/**
	 * Set by alarmCallback on success; read by retryRequestStatus.
	 */
	boolean alarmAcked = false;
	boolean alarmRequested = false;

	/**
	 * Used only for status requests sent by retryRequestStatus. It keeps at most one request in
	 * flight.
	 */
	final BleCallback alarmCallback = new BleCallback() {
		@Override
		public void onFailed(int code, String message) {
			alarmRequested = false;
		}

		@Override
		public void onSuccess(Object data) {
			alarmAcked = true;
			alarmRequested = false;
		}
	};

	private void onModelChanged(final DeviceModel oldModel, DeviceModel newModel) {
		// 更新设备回调
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				// Both models are needed, so nothing is reported until a current clock exists.
				if (oldModel != null && newModel != null) {

					AppLog.w("OLD:","onTimeCheck:"+ oldModel.toString());
					AppLog.w("NEW:", "onTimeCheck:"+ newModel.toString());

					// Both listeners get the (old, new) pair on every comparison, even when
					// nothing differs.
					if (deviceListener != null)
						deviceListener.accept(oldModel, newModel);
					if (deviceChangeListener != null)
						deviceChangeListener.accept(oldModel,newModel);

					ArrayList<AlarmModel> oldlist = oldModel.getAlarmList();
					ArrayList<AlarmModel> newlist = newModel.getAlarmList();
					AppLog.info("onModelChanged","old:"+oldlist);
					AppLog.info("onModelChanged","new:"+newlist);

					boolean alarmsChanged = alarmListsChanged(oldlist, newlist);

					AppLog.info("onModelChanged","ifAlarmNotEqual:"+alarmsChanged+" " +
							" changeAlarm:"+ alarmChanged + " is24Hour:" +oldModel.is24HourMode+"-"+newModel.is24HourMode);
					if (alarmListListener != null) {

						// The alarm listener is called only when the 24-hour mode flips or the
						// alarm lists differ.
						if (oldModel.is24HourMode != newModel.is24HourMode || (alarmsChanged)) {

							// 本地改过闹钟时不回调，闹钟不一致则重发上一条命令
							if (alarmChanged) {
								// Consumed by a single change; the change after that is reported
								// again.
								alarmChanged = false;
								if (alarmsChanged) {
									resendCommand();
								}

							} else {
								alarmListListener.accept(oldlist, newlist);
							}
						}
					}

				}
			}
		});
	}

	/**
	 * Skipped while busy. When not busy, a copy of the fresh scanned model replaces currentModel
	 * after listeners are told about the change. The scanned model is updated in place by later
	 * packets, so the copy keeps the state the next check compares against.
	 */
	private void onTimeCheck() {
		if (!isBusy() && currentModel != null) {
			AppLog.info("onTimeCheck", "onTimeCheck-----" + currentModel.getMac());
			for (DeviceModel deviceModel : timeCheckDevices) {
				if (deviceModel.getMac().equals(currentModel.getMac())) {
					onModelChanged(currentModel, deviceModel);
					// The list is cloned again explicitly, so currentModel has its own ArrayList
					// whatever DeviceModel.clone does with it.
					currentModel = deviceModel.clone();
					currentModel.alarmList = (ArrayList<AlarmModel>) deviceModel.alarmList.clone();
				}
			}
		}
	}

	/**
	 * Tick 10 is ignored. Tick 20 runs the offline check and flushes timeCheckDevices with
	 * timeCheck true. Other ticks flush notifyDevices and then compare the current model.
	 */
	public void onTimerTick(int tick) {
		if (tick == 10) {
			return;
		}
		if (tick == 20) {
			if (!isBusy()) {
				// Skipped while busy, so a clock that is connecting or running a command is not
				// marked offline.
				DeviceModel model = currentModel;
				// 当前设备不在本轮扫描结果中视为离线
				if (model != null && !timeCheckDevices.contains(model)) {
					AppLog.debug("", "onTimeCheck...");
					// With notify true, 2201 is posted, and the command queue, sequence and
					// advertising are reset.
					onConnectFailed(true);
				}
			}
			// Copied and then cleared, so the next window starts empty and listeners get a stable
			// copy.
			List<DeviceModel> devices = (List<DeviceModel>) timeCheckDevices.clone();
			timeCheckDevices.clear();
			notifyDeviceListeners(devices, true);
		} else {
			// Ordinary ticks flush notifyDevices but leave timeCheckDevices alone, so onTimeCheck
			// can still find the current clock in it.
			List<DeviceModel> devices = (List<DeviceModel>) notifyDevices.clone();
			notifyDevices.clear();
			notifyDeviceListeners(devices, false);
			if (!isPaused()) {
				onTimeCheck();
			}
		}
	}

	private void onDeviceFound(BluetoothDevice device, int rssi) {
		// 发现设备回调
		String mac = device.getAddress();
		// A GATT clock seen only by service UUID: the fresh model holds just address, signal
		// strength, time and name. Status comes later through notifications.
		DeviceModel deviceModel = new DeviceModel();
		deviceModel.setAdv(false);
		deviceModel.setOnline(true);
		deviceModel.setMac(mac);
		deviceModel.setRssi(rssi);

		if (currentModel != null && mac.equals(currentModel.mac)) {
			deviceModel.setClockName(currentModel.getClockName());
		}

		deviceModel.setCreateTime(TimeFormats.dateTimeFormat.format(new Date()));
		addKnownDevice(deviceModel);
		addNotifyDevice(deviceModel);
		addTimeCheckDevice(deviceModel);
		if (isConnected()) {
			notifyConnectionListener(deviceModel, device);
		} else {
			notifyDeviceUpdated(deviceModel);

		}


	}

	private void notifyConnectionListener(DeviceModel deviceModel, BluetoothDevice device) {
		// Runs on TaskRunner, and the listener is checked for null when the task runs.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				if (connectionListener != null)
					connectionListener.onDeviceFound(deviceModel, device);
			}
		});

	}

	private void notifyDeviceListeners(List<DeviceModel> devices, boolean timeCheck) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {

				List<ClockListener> listenerSnapshot = snapshotListeners();
				for (ClockListener listener : listenerSnapshot) {
					// timeCheck tells listeners whether this is the tick-20 flush.
					listener.onDeviceListChanged(devices, timeCheck);
				}
			}
		});

	}

	/**
	 * The half-built status buffer kept between the first and second notification packet.
	 */
	byte[] notifyArray;

	private void handleNotify(BluetoothDevice device, Data data) {
		// 状态数据分两包接收：0xfa 开头为第一包，0x01 开头为第二包
		if (data.getIntValue(Data.FORMAT_UINT8, 0) == 0xfa) {

			int numIndex = data.getIntValue(Data.FORMAT_UINT8, 1);
			int currentIndex = data.getIntValue(Data.FORMAT_UINT8, 2);
			// 35 bytes: byte 0 set to 1, bytes 1-17 from the first packet, bytes 18-34 from the
			// second.
			notifyArray = new byte[35];
			notifyArray[0] = 1;
			// First-packet bytes 3-19 land at 1-17, so status byte 1 comes from packet byte 3. The
			// packet must be at least 20 bytes, or arraycopy throws.
			System.arraycopy(data.getValue(), 3, notifyArray, 1, 17);
		} else {
			// A second packet is used only when a first one is pending; otherwise it is dropped.
			if (data.getIntValue(Data.FORMAT_UINT8, 0) == 0x01 && notifyArray != null) {
				System.arraycopy(data.getValue(), 1, notifyArray, 18, 17);
				parseNotifyData(device, notifyArray);
			}
			// Reset after every non-first packet, so one first packet pairs with at most one
			// second packet.
			notifyArray = null;
		}
	}

	public void notifyDeviceUpdated(DeviceModel deviceModel) {
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				List<ClockListener> listenerSnapshot = snapshotListeners();
				for (ClockListener listener : listenerSnapshot) {
					// Always passes 0 as the first argument.
					listener.onDeviceUpdated(0, deviceModel);
				}
			}
		});
	}

	/**
	 * Returns false when either list is null, and true when the sizes differ.
	 */
	private boolean alarmListsChanged(List<AlarmModel> oldlist, List<AlarmModel> newlist) {
		if (oldlist != null && newlist != null) {
			if (oldlist.size() != newlist.size()) return true;

			for (int i = 0; i < oldlist.size(); i++) {
				// List.equals compares element by element using AlarmModel.equals. Two empty lists
				// skip the loop and give false.
				if (!oldlist.equals(newlist))
					return true;
			}
		}
		return false;
	}



	/**
	 * Runs 20 s after each scan start. If scanning is still wanted, startScan stops and restarts
	 * the scan, so the scan is renewed every cycle.
	 */
	Runnable restartRunnable = new Runnable() {
		@Override
		public void run() {
			if (scanning)
				startScan();
			else
				stopScan();
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that thread must have one.
	 */
	Handler handler = new Handler();

	public static ClockBleManager getInstance() {

		// The holder class is initialized on first use, so the instance is created once, lazily.
		return InstanceHolder.getInstance();
	}

	private ClockBleManager() {
		// Stored in uppercase and compared exactly with the parsed service UUID.
		this.proximityUuid = "FE0D07A1-FA24-4EA0-BC62-0FC4A2835EF8";
	}

	String proximityUuid;

	/**
	 * Empty, so every advertisement reaches onScanResult, which does the matching itself.
	 */
	List<ScanFilter> scanFilters = new ArrayList<>();

	ScanSettings scanSettings;
	private final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

	public void addListener(String key, ClockListener listener) {

		// Also creates the map on first use, which the put below relies on.
		List<ClockListener> listenerSnapshot = snapshotListeners();
		// The same object under a second key is ignored. A new object under an existing key
		// replaces the old one.
		if (!listenerSnapshot.contains(listener)) {
			listeners.put(key, listener);

		}
	}

	public void removeListener(String key) {

		// Creates the map on first use; there is nothing to remove yet.
		if (listeners == null) {
			listeners = new ConcurrentHashMap<>();
			return;
		}
		if (listeners.containsKey(key)) {

			listeners.remove(key);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		String message = String.format(Locale.getDefault(), "addPropertyChangeListener(%s); number of listeners was == %d",
				listener, propertySupport.getPropertyChangeListeners().length);
		AppLog.debug(TAG, message);
		// Registers a listener only once, however often it is added.
		if (!Arrays.asList(propertySupport.getPropertyChangeListeners()).contains(listener)) {
			propertySupport.addPropertyChangeListener(listener);
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		String message = String.format(Locale.getDefault(),
				"removePropertyChangeListener(%s); number of listeners was == %d", listener,
				propertySupport.getPropertyChangeListeners().length);
		AppLog.debug(TAG, message);
		propertySupport.removePropertyChangeListener(listener);
	}

	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the setting again rather than trusting the broadcast, then starts or stops
			// scanning.
			locationEnabled = isLocationEnabled(context);
			updateScanState();
		}
	};

	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
			// Turning on starts scanning at once if location is also on.
			if (state == BluetoothAdapter.STATE_ON) {
				bluetoothEnabled = true;
				updateScanState();
				return;
			}
			// Intermediate states such as TURNING_ON change nothing.
			if (state != BluetoothAdapter.STATE_OFF && state != BluetoothAdapter.STATE_TURNING_OFF) {
				return;
			}
			// 之前已在关闭中或已关闭时不重复处理
			if (previousState == BluetoothAdapter.STATE_TURNING_OFF || previousState == BluetoothAdapter.STATE_OFF) {
				return;
			}
			// Example: ON to TURNING_OFF stops scanning, and the TURNING_OFF to OFF broadcast that
			// follows is ignored.
			bluetoothEnabled = false;
			updateScanState();
		}
	};



	private synchronized void onConnectFailed(boolean notify) {
		AppLog.debug("", "onConnectFailed...");
		clearConnecting();

		setCurrentRequest(null);
		// The next sequence number after this reset is 1.
		sequence = 0;
		stopAdvertising();
		cancelBusyTimer();
		// Waiting commands are discarded, and busy was cleared just above.
		commandQueue.clear();
		advertiser.clear();
		if (notify)
			postConnectionEvent(2201);
	}


	private void onConnected(String mac) {
		AppLog.debug("", "onConnected..." + mac);
		// Posts the same 2200 event that a GATT clock produces in onDeviceReady.
		postConnectionEvent(2200);
	}






	public void forgetDevice(String mac) {
		DeviceStore.getInstance().remove(mac);
		selectDevice(null);
		// Resets the queue and advertising without posting 2201.
		onConnectFailed(false);
	}

	public void selectDevice(DeviceModel deviceModel) {

		currentModel = deviceModel;
		if (deviceModel == null) {
			clearConnecting();
			return;
		}
		// Advertised clocks count as connected at once. GATT clocks are only stored here and are
		// connected through connect.
		if (deviceModel.isAdv) {
			if (tryBeginConnect()) {
				onConnected(deviceModel.mac);
			}

		}
	}

	/**
	 * currentDevice is cleared first, so scan results do not reconnect. connect(null, null) then
	 * clears currentModel and the connecting flag. The remembered connection state is forgotten,
	 * so the next clock's 2200 reaches the listeners.
	 */
	public void disconnect() {
		AppLog.debug("disconnect", "disconnect....");
		currentDevice = null;
		connectionState = 0;
		connect(null, null);
		setConnectStarted(false);
		// The controller's disconnect event also restarts scanning. startScan stops any running
		// scan first, so only one restart chain remains.
		gattManager.disconnectDevice();
		startScan();
	}

	public void reconnect() {
		// Asks the controller to drop the link and connect again.
		gattManager.disconnectDevice();
		gattManager.connect();
	}

	public void setDeviceListener(PairConsumer<DeviceModel> deviceListener) {
		this.deviceListener = deviceListener;
	}

	private static class InstanceHolder {
		private static ClockBleManager instance = new ClockBleManager();

		static ClockBleManager getInstance() {
			return instance;
		}
	}

	public void showLocationDialog(Context context) {

		// Shown only when neither the GPS nor the network provider is on. The button opens the
		// system location settings.
		if (!isLocationProviderEnabled(context)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.gps_noti));

			builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
				}
			});

			AlertDialog dialog = builder.create(); //创建AlertDialog对象
			dialog.show();
		}
	}

	public boolean isLocationProviderEnabled(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Either provider is enough.
		return isGpsEnabled || isNetworkEnabled;
	}
	public void setAutoPageTab(int page, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			// Same checks as setScrollScreen; page is passed to the packet builders unchanged.
			int seq = nextSequence();
			CmdRequest request = new CmdRequest(CmdStat.SendAutoPageTab, PacketBuilder.buildAutoPageTab(seq, page), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildAutoPageTabCommand(seq, page);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setTimeFormat(boolean is24Hour, BleCallback callback) {
		// The sequence number is drawn before the checks, so a refused command still advances it.
		// currentModel must be non-null, since it is used without a check.
		int seq = nextSequence();
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			CmdRequest request = new CmdRequest(CmdStat.SendTimeFormat, PacketBuilder.buildTimeFormat(seq, (byte) (is24Hour ? 1 : 0)), seq);
			enqueueCommand(request, callback);
		} else {
			Data data = BleCommands.buildTimeFormatCommand(seq, (byte) (is24Hour ? 1 : 0));
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setPageTab(int page, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// Same flow as setAutoPageTab, but with the page-tab packet builders.
			CmdRequest request = new CmdRequest(CmdStat.SendPageTab, PacketBuilder.buildPageTab(seq, page), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildPageTabCommand(seq, page);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setLightControl(boolean enable, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// Same flow; enable is passed to the builder as a boolean.
			CmdRequest request = new CmdRequest(CmdStat.SendLightControl, PacketBuilder.buildLightControl(seq, enable), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildLightControlCommand(seq, enable);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setLightness(int lightness, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// lightness is passed to the builders unchanged, with no range check here.
			CmdRequest request = new CmdRequest(CmdStat.SendLightness, PacketBuilder.buildLightness(seq, lightness), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildLightnessCommand(seq, lightness);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setRgbLightLevel(int level, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// level is passed to the builders unchanged.
			CmdRequest request = new CmdRequest(CmdStat.SendRGBLightLevel, PacketBuilder.buildRgbLightLevel(seq, level), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildRgbLightLevelCommand(seq, level);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setRgbAutoColorSwitch(boolean sw, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// Same flow for the automatic color switch.
			CmdRequest request = new CmdRequest(CmdStat.SendRGBLightAutoColorSw, PacketBuilder.buildRgbAutoColorSw(seq, sw), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildRgbAutoColorSwCommand(seq, sw);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setTemperatureUnit(int unit, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// unit is the value that the temperature-unit bit reports back in the status byte.
			CmdRequest request = new CmdRequest(CmdStat.SendTemperatureUint, PacketBuilder.buildTemperatureUnit(seq, unit), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildTemperatureUnitCommand(seq, unit);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setSecondHandSwitch(boolean sw, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// Same flow for the second-hand switch.
			CmdRequest request = new CmdRequest(CmdStat.SendSecondHandSw, PacketBuilder.buildSecondHandSw(seq, sw), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildSecondHandSwCommand(seq, sw);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setTimerTime(DeviceModel deviceModel, BleCallback callback) {
		// timerInfo must be non-null, since the split runs outside the try.
		String[] parts = deviceModel.timerInfo.split(":");
		int h = 0, m = 0, s = 0;
		try {
			// Parsing stops at the first bad part, leaving the rest at 0. Example: "01:xx:05"
			// sends h=1, m=0, s=0.
			h = Integer.parseInt(parts[0]);
			m = Integer.parseInt(parts[1]);
			s = Integer.parseInt(parts[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			CmdRequest request = new CmdRequest(CmdStat.SendTimerTime, PacketBuilder.buildTimerTime(seq, h, m, s), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildTimerTimeCommand(seq, h, m, s);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setTimeSetting(BleCallback callback) {
		int seq = nextSequence();
		if (currentModel.isAdv) {
			// Unlike the other setters, this path queues without checking isConnecting. The
			// wrapper logs both outcomes before passing them on.
			CmdRequest request = new CmdRequest(CmdStat.SendTimeSetting, PacketBuilder.buildTimeSetting(seq), seq);
			enqueueCommand(request, new BleCallback() {
				@Override
				public void onSuccess(Object data) {
					AppLog.debug("", "SendTimeSetting Success.");
					if (callback != null) {
						callback.onSuccess(data);
					}
				}

				@Override
				public void onFailed(int code, String message) {
					AppLog.debug("", "SendTimeSetting onFailed." + code + ":" + message);
					if (callback != null) {
						callback.onFailed(code, message);
					}
				}
			});


		} else {
			// The GATT path builds a current-time command; the sequence number was drawn above.
			Data data = BleCommands.buildCurrentTimeCommand(seq);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setRgbLightSwitch(boolean sw, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			CmdRequest request = new CmdRequest(CmdStat.SendRGBLightSw, PacketBuilder.buildRgbLightSw(seq, sw), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildRgbLightSwCommand(seq, sw);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void setRgbLightness(int lightness, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			CmdRequest request = new CmdRequest(CmdStat.SendRGBLightness, PacketBuilder.buildRgbLightness(seq, lightness), seq);
			enqueueCommand(request, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildRgbLightnessCommand(seq, lightness);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	public void sendAlarm(AlarmModel alarmModel, BleCallback callback) {
		try {
			int hour, time1, minute1, minute2, time2;
			// 闹钟设置数据
			int[] alarmData = new int[6];

			// Reads "hh:mm" before any ";" suffix. A string with no suffix is taken as 24-hour
			// time.
			hour = Integer.parseInt(alarmModel.alarmTime1.split(";")[0].split(":")[0]);
			minute1 = Integer.parseInt(alarmModel.alarmTime1.split(";")[0].split(":")[1]);
			time1 = hour * 60 + minute1;
			// Example: "12:30;AM" gives 30 minutes, and "12:15;PM" stays at 735.
			if (alarmModel.alarmTime1.split(";").length > 1 && alarmModel.alarmTime1.split(";")[1].equals(context.getString(R.string.AM))) {
				if (hour == 12) {
					time1 = minute1;
				}
			} else if (alarmModel.alarmTime1.split(";").length > 1 && alarmModel.alarmTime1.split(";")[1].equals(context.getString(R.string.PM))) {
				if (hour != 12) {
					// Example: "10:00;PM" gives 0 + 22 × 60 = 1320 minutes.
					time1 = minute1 + (hour + 12) * 60;
				}
			}
			hour = Integer.parseInt(alarmModel.alarmTime2.split(";")[0].split(":")[0]);
			minute2 = Integer.parseInt(alarmModel.alarmTime2.split(";")[0].split(":")[1]);
			time2 = hour * 60 + minute2;
			if (alarmModel.alarmTime2.split(";").length > 1 && alarmModel.alarmTime2.split(";")[1].equals(context.getString(R.string.AM))) {
				if (hour == 12) {
					time2 = minute2;
				}
			} else if (alarmModel.alarmTime2.split(";").length > 1 && alarmModel.alarmTime2.split(";")[1].equals(context.getString(R.string.PM))) {
				if (hour != 12) {
					time2 = minute2 + (hour + 12) * 60;
				}
			}

			// A type 0 alarm sends its second time as off and zero.
			if (alarmModel.getType() == 0) {
				alarmModel.alarmStat2 = false;
				time2 = 0;
			}
			// The mirror of parseAlarm. For 1320 (0x528), type 1 with the first time on gives 16 +
			// 8 + 5 = 0x1D, and byte 1 is 0x28.
			alarmData[0] = (alarmModel.getType() << 4) + (alarmModel.alarmStat1 ? 8 : 0) + ((time1 & 0x700) >> 8);


			alarmData[1] = time1 & 0xff;
			alarmData[2] = (alarmModel.getCode() << 4) + (alarmModel.alarmStat2 ? 8 : 0) + ((time2 & 0x700) >> 8);
			alarmData[3] = (time2 & 0xff);
			// The seven-character repeat string is read in base 2, so "1111111" becomes 127.
			alarmData[4] = Integer.parseInt(alarmModel.alarmRepeat, 2);
			alarmData[5] = alarmModel.getData();

			AppLog.info("SendAlarmSetting", "model:" + alarmModel.toString() + "   data:" + HexUtil.intsToHex(alarmData));
			sendAlarmSettings(alarmData, callback);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error reaches the caller as code 201 with the exception message.
			if (callback != null) {
				callback.onFailed(201, "" + e.getMessage());
			}
		}
	}

	public void toTwelveHourFormat(Context context) {
		// Converts only times without a suffix; entries already in 12-hour form are left as they
		// are.
		for (int i = 0; i < currentModel.alarmList.size(); i++) {
			String[] split = currentModel.alarmList.get(i).alarmTime1.split(";");
			if (split.length == 1) {
				split = split[0].split(":");
				int h = Integer.parseInt(split[0]);
				int m = Integer.parseInt(split[1]);
				// Examples: "00:05" becomes "12:05;AM", "12:00" becomes "12:00;PM", and "13:30"
				// becomes "01:30;PM".
				if (h == 0) {
					h = 12;
					currentModel.alarmList.get(i).setAlarmTime1(String.format("%02d:%02d", h, m) + ";" + context.getString(R.string.AM));
				} else if (h == 12) {
					currentModel.alarmList.get(i).setAlarmTime1(String.format("%02d:%02d", h, m) + ";" + context.getString(R.string.PM));
				} else if (h > 12) {
					h -= 12;
					currentModel.alarmList.get(i).setAlarmTime1(String.format("%02d:%02d", h, m) + ";" + context.getString(R.string.PM));
				} else if (h <= 12) {
					currentModel.alarmList.get(i).setAlarmTime1(String.format("%02d:%02d", h, m) + ";" + context.getString(R.string.AM));

				}
			}

			split = currentModel.alarmList.get(i).alarmTime2.split(";");
			if (split.length == 1) {
				split = split[0].split(":");
				int h = Integer.parseInt(split[0]);
				int m = Integer.parseInt(split[1]);

				if (h == 0) {
					h = 12;
					currentModel.alarmList.get(i).setAlarmTime2(String.format("%02d:%02d", h, m) + ";" + context.getString(R.string.AM));

				} else if (h == 12) {
					currentModel.alarmList.get(i).setAlarmTime2(String.format("%02d:%02d", h, m) + ";" + context.getString(R.string.PM));
				} else if (h > 12) {
					h -= 12;
					currentModel.alarmList.get(i).setAlarmTime2(String.format("%02d:%02d", h, m) + ";" + context.getString(R.string.PM));
				} else if (h <= 12) {
					currentModel.alarmList.get(i).setAlarmTime2(String.format("%02d:%02d", h, m) + ";" + context.getString(R.string.AM));
				}
			}

		}
	}

	public void toTwentyFourHourFormat(Context context) {
		for (int i = 0; i < currentModel.alarmList.size(); i++) {
			String[] split = currentModel.alarmList.get(i).alarmTime1.split(";");
			int h;
			int m;
			// Converts only times that have a suffix.
			if (split.length > 1) {
				String[] time = split[0].split(":");
				h = Integer.parseInt(time[0]);
				m = Integer.parseInt(time[1]);
				// Any suffix other than the AM string is treated as PM. Examples: "12:05;AM"
				// becomes "00:05", and "01:30;PM" becomes "13:30".
				if (split[1].equals(context.getString(R.string.AM))) {
					if (h == 12) {
						h = 0;
					}
				} else {
					if (h != 12) {
						h += 12;
					}
				}
				currentModel.alarmList.get(i).setAlarmTime1(String.format("%02d:%02d", h, m));
			}

			split = currentModel.alarmList.get(i).alarmTime2.split(";");
			if (split.length > 1) {
				String[] time = split[0].split(":");
				h = Integer.parseInt(time[0]);
				m = Integer.parseInt(time[1]);
				if (split[1].equals(context.getString(R.string.AM))) {
					if (h == 12) {
						h = 0;
					}
				} else {
					if (h != 12) {
						h += 12;
					}
				}
				currentModel.alarmList.get(i).setAlarmTime2(String.format("%02d:%02d", h, m));
			}
		}
	}

	@Override
	public void onBluetoothStateChanged(Context context, Intent intent) {

		String action = intent.getAction();
		// 只处理蓝牙开关状态变化
		if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			return;
		}

		final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_OFF);
		int connState;
		// Only the final OFF and ON states are posted, as 4005 and 4006; intermediate states
		// return without posting.
		switch (state) {

			// OFF
			case BluetoothAdapter.STATE_OFF:
				connState = 4005;
				break;
			// ON
			case BluetoothAdapter.STATE_ON:
				connState = 4006;
				break;
			default:
				return;
		}
		postConnectionEvent(connState);
	}

	ScanCallback scanCallback;

	private void updateScanState() {
		// Both switches must be on for scanning to run.
		if (bluetoothEnabled && locationEnabled)
			startScan();
		else
			stopScan();
	}

	public void startScan() {
		AppLog.debug("startScanLe", "startScanLe");

		if (handler == null)
			handler = new Handler();

		// Any running scan and its pending runnables are cleared first, so only one restart chain
		// exists.
		if (scanning) {

			stopScan();
		}
		scanning = true;
		// The scan itself starts 100 ms later on the handler.
		handler.postDelayed(scanRunnable, 100);
	}

	/**
	 * Whether scanning is wanted; restartRunnable reads it to decide between restarting and
	 * stopping.
	 */
	boolean scanning = false;

	Runnable scanRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// A failed start is only printed, and the restart is still scheduled.
				BluetoothLeScannerCompat.getScanner().startScan(scanFilters, scanSettings, scanCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.postDelayed(restartRunnable, 20000);
		}
	};

	/**
	 * Also drops a pending restartRunnable, so a scan started again runs a single restart chain.
	 */
	public void stopScan() {
		// Cleared first, so a restartRunnable that runs afterwards stops instead of restarting.
		scanning = false;
		handler.removeCallbacks(scanRunnable);
		handler.removeCallbacks(restartRunnable);
		BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
	}

	public void deleteAlarm(AlarmModel alarmModel, BleCallback callback) {
		// Deletes one alarm by its code.
		deleteAlarmSettings(new int[]{alarmModel.getCode()}, callback);
	}

	private void deleteAlarmSettings(int[] codes, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// Kept as pendingCommand, so a mismatch seen in onModelChanged can resend it.
			pendingCommand = new CmdRequest(CmdStat.DeleteAlarmSetting, PacketBuilder.buildDeleteAlarm(seq, codes), seq);
			enqueueCommand(pendingCommand, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildDeleteAlarmCommand(seq, codes);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}

	private void sendAlarmSettings(int[] alarmData, BleCallback callback) {
		if (currentModel == null)
			return;
		if (currentModel.isAdv) {
			if (!isConnecting()) {
				if (callback != null) {
					callback.onFailed(402, "Error:Connect Firstly!");
				}
				return;
			}
			int seq = nextSequence();
			// Also kept as pendingCommand for resendCommand.
			pendingCommand = new CmdRequest(CmdStat.SendAlarmSetting, PacketBuilder.buildAlarmSetting(seq, alarmData), seq);
			enqueueCommand(pendingCommand, callback);
		} else {
			int seq = nextSequence();
			Data data = BleCommands.buildAlarmSettingCommand(seq, alarmData);
			gattManager.enqueueData(data, createWriteCallback(callback));
		}
	}


	public void resetConnection() {
		// Resets the sequence and the connecting flag, so a later selectDevice can begin again.
		sequence = 0;
		clearConnecting();

		setConnected(true);
	}

	public void closeConnection() {
		DeviceStore.getInstance().refresh();
		// After this, parse results go to ClockListener.onDeviceUpdated instead of
		// connectionListener.
		setConnected(false);
	}

	private void setConnected(boolean b) {
		connected = b;
	}

	public boolean isConnected() {
		return connected;
	}



	public void setConnectionListener(final DeviceListener<DeviceModel, BluetoothDevice> listener) {
		// The wrapper tolerates a null listener, and connectionListener itself is never null after
		// this call.
		this.connectionListener = new DeviceListener<DeviceModel, BluetoothDevice>() {
			@Override
			public void onDeviceFound(DeviceModel deviceModel, BluetoothDevice device) {
				if (listener != null) {
					listener.onDeviceFound(deviceModel, device);
				}
			}
		};
	}

	private volatile int lastErrorCode;
	private volatile String lastErrorMessage;

	private synchronized void deliverResult(CmdStat key, final Object data, boolean success) {
		if (key == null) return;
		// Callbacks are looked up by command type, not by request.
		final BleCallback callback = commandCallbacks.get(key);
		if (DEBUG)
			AppLog.debug("", "requestCallback:" + key.name());
		if (callback != null) {
			// Removed before running, so each stored callback fires at most once.
			commandCallbacks.remove(key);
			// The callback runs on TaskRunner, and an exception it throws is only logged.
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (DEBUG)
							AppLog.debug("------", "---------callback--------" + success);
						if (success) {
							callback.onSuccess(data);
						} else {
							callback.onFailed(lastErrorCode, lastErrorMessage);
						}
					} catch (Exception ex) {
						AppLog.debug("", ex.getMessage());
					}
				}
			});
		}
		// Only the request on air is completed; a key for any other type just fires its callback.
		if (currentRequest != null && currentRequest.getType() == key) {
			currentRequest.setComplete(true);
			try {
				// The advertisement stops before the next command starts, which lets
				// startAdvertising accept the new UUID.
				stopAdvertising();
				startBusyTimer();
			} catch (Exception e) {
				AppLog.debug("", e.getMessage());
			}
			runNextCommand();
		}
	}
	/**
	 * Listens for Bluetooth on/off, which onBluetoothStateChanged posts as 4005/4006.
	 */
	public void attach(Activity activity) {
		// The receiver is removed again in stop.
		registerStateReceiver(activity);
	}

	/**
	 * Undoes attach and stops scanning and advertising.
	 */
	public void stop(Context context) {
		unregisterStateReceiver();
		stopAdvertising();
		stopScan();
	}

	/**
	 * Before the tick service starts: starts the foreground keeper and a repeating alarm whose
	 * AlarmReceiver restarts the tick service if it died.
	 */
	public void prepare(Context context) {
		Context app = context.getApplicationContext();
		// startForegroundService exists only on API 26 and later.
		app.startForegroundService(new Intent(app, BootstartService.class));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later prepare
		// replaces the repeating alarm rather than adding a second one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast fires one interval from now and then repeats, waking the device if
		// needed.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + ALARM_INTERVAL_MS, ALARM_INTERVAL_MS, alarmIntent);
	}

	/**
	 * One minute between AlarmReceiver broadcasts.
	 */
	private static final long ALARM_INTERVAL_MS = 60 * 1000L;
}
