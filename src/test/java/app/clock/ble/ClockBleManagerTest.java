/*
 * Drives the singleton ClockBleManager against Robolectric's Bluetooth shadows. Scan results are
 * planted in the shadow scanner, GATT connections and notifications are simulated through the
 * shadow device and its callback, and advertised commands are read back from the shadow
 * advertiser. Listener and BleCallback results arrive only when the main looper is idled, so each
 * test idles it after acting. Because the manager is shared across tests, each test removes its
 * listeners, clears the selection, stops scanning or disconnects before it ends, so the next test
 * does not inherit them.
 */
package app.clock.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.model.DeviceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import callback.BleCallback;
import callback.ClockListener;
import util.HexUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockBleManagerTest {
    /**
     * Two MACs, so that one clock is reached over GATT and the other only through its
     * advertisements.
     */
    static final String GATT_MAC = "AA:BB:CC:DD:EE:01";
    static final String ADV_MAC = "AA:BB:CC:DD:EE:02";
    // status packet: 24 h, Fahrenheit, RGB on; version 3 with temperature and RGB; temperature 735 - 500 = 235;
    // page 2, lightness 5, RGB level 7 and lightness 9; alarm code 3 on at 990 min, repeat 0111110
    public static final String STATUS = "006433DF0202050709" + "1BDE30003E00" + "3FFF";

    Application app;
    BluetoothAdapter adapter;
    ClockBleManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager is initialised only with BLE support present and the adapter enabled;
        // initialize reports true through onSuccess, which is why the first recorded result is
        // checked.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // getInstance returns the same manager in every test, so anything one test leaves behind
        // carries into the next.
        manager = ClockBleManager.getInstance();
        List<Object> init = new ArrayList<>();
        manager.initialize(app, recorder(init));
        assertEquals(true, init.get(0));
    }

    /**
     * Both outcomes go into one list: a success adds its result and a failure adds only its int
     * code, so a test tells them apart by value, for example true versus 402.
     */
    static BleCallback recorder(List<Object> results) {
        return new BleCallback() {
            @Override
            public void onSuccess(Object result) {
                results.add(result);
            }

            @Override
            public void onFailed(int code, String message) {
                results.add(code);
            }
        };
    }

    /** A scan record: the clock's 128-bit service UUID, or manufacturer data given as hex. */
    public static byte[] record(boolean service, String manufacturerHex) {
        // The service branch ignores manufacturerHex, so passing null there is fine.
        byte[] data = HexUtil.hexToBytes(service
                ? "F85E83A2C40F62BCA04E24FAA1070DFE" : manufacturerHex);
        byte[] record = new byte[data.length + 2];
        // The length byte counts the type byte plus the data, as ScanRecordParser expects; the
        // record holds exactly one structure.
        record[0] = (byte) (data.length + 1);
        // 0x07 and 0xFF are the same complete-UUID and manufacturer types that ScanRecordParser
        // looks for.
        record[1] = (byte) (service ? 0x07 : 0xFF);
        System.arraycopy(data, 0, record, 2, data.length);
        return record;
    }

    /** The platform scanner holds these results and reports them to the scan startScan starts. */
    void advertise(String mac, byte[] record) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // The RSSI of -60 and the timestamp of 0 are fixed values that no assertion reads.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0L));
    }

    @Test
    public void scanFindsGattAndAdvertisedClocksAndTicksListThem() {
        List<List<DeviceModel>> lists = new ArrayList<>();
        manager.addListener("test", new ClockListener() {
            @Override
            public void onDeviceListChanged(List<DeviceModel> devices, boolean timeCheck) {
                // Only lists delivered with timeCheck false are kept, and the assertion below
                // expects exactly one of them.
                if (!timeCheck) lists.add(devices);
            }

            @Override
            public void onDeviceUpdated(int index, DeviceModel device) {
            }
        });
        advertise(GATT_MAC, record(true, null));
        // The manufacturer data is 662A, then the MAC without colons, then the status packet that
        // the manager decodes into the model.
        advertise(ADV_MAC, record(false, "662A" + ADV_MAC.replace(":", "") + STATUS));
        manager.startScan();
        // Advancing 100 ms lets the shadow scanner deliver its planted results to the running
        // scan.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The tick makes the manager publish its device list, and the idle that follows runs the
        // posted listener call.
        manager.onTimerTick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the listener stops it from collecting lists in later tests.
        manager.removeListener("test");

        assertEquals(1, lists.size());
        DeviceModel gatt = find(lists.get(0), GATT_MAC);
        DeviceModel adv = find(lists.get(0), ADV_MAC);
        // The clock that advertised only the service UUID stays a GATT clock, while the one with
        // manufacturer status is advertising-only.
        assertFalse(gatt.isAdv);
        assertTrue(adv.isAdv);
        assertTrue(adv.is24HourMode);
        assertEquals(DeviceModel.TEMPERATURE_F, adv.temperatureUnit);
        assertTrue(adv.isRgbLight);
        assertFalse(adv.scrollScreenStat);
        assertEquals(3, adv.version);
        assertTrue(adv.hasTemperature && adv.hasRgbLight && !adv.hasLightControl);
        assertEquals(235, adv.temperature);
        assertEquals(2, adv.page);
        assertEquals(5, adv.lighteness);
        assertEquals(7, adv.rgbLightLevel);
        assertEquals(9, adv.rgbLightness);
        assertEquals(1, adv.alarmList.size());
        AlarmModel alarm = adv.alarmList.get(0);
        assertEquals(3, alarm.code);
        // 990 minutes is 16 h 30 min, hence "16:30".
        assertEquals("16:30", alarm.alarmTime1);
        assertTrue(alarm.alarmStat1);
        assertEquals("0111110", alarm.alarmRepeat);
    }

    @Test
    public void aScanStartedAgainWithinTwentySecondsKeepsOneRestartCycle() {
        List<DeviceModel> heard = new ArrayList<>();
        manager.addListener("scan", new ClockListener() {
            @Override
            public void onDeviceListChanged(List<DeviceModel> devices, boolean timeCheck) {
            }

            @Override
            public void onDeviceUpdated(int index, DeviceModel device) {
                if (ADV_MAC.equals(device.mac)) heard.add(device);
            }
        });
        advertise(ADV_MAC, record(false, "662A" + ADV_MAC.replace(":", "") + STATUS));
        manager.startScan();
        // After five seconds, the first start has heard the clock once.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // as a disconnect followed by its disconnected callback does
        manager.startScan();
        // This runs to 55 s in all. If the first start's 20-second cycle were still running next
        // to the second, restarts at 20 and 40 s would add two more hearings and the count would
        // be 6.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        // Stopping the scan keeps its restart cycle from running into later tests.
        manager.stopScan();
        manager.removeListener("scan");
        // each start hears the clock once: at 0 and 5 s, then restarts at 25 and 45 s
        assertEquals(4, heard.size());
    }

    static DeviceModel find(List<DeviceModel> list, String mac) {
        for (DeviceModel m : list) if (m.mac.equals(mac)) return m;
        // The message lists what was found, so a failing test shows which clocks the scan did see.
        throw new AssertionError("no clock " + mac + " in " + list);
    }

    /**
     * A bare advertising-only clock with just a MAC, which is enough for the manager to address it
     * through advertisements.
     */
    static DeviceModel advClock(String mac) {
        DeviceModel model = new DeviceModel();
        model.mac = mac;
        model.isAdv = true;
        return model;
    }

    @Test
    public void advertisedCommandsRunOneAfterAnother() throws Exception {
        // A selected clock that drops out of a tick-20 round is offline: commands fail with 402.
        List<Object> results = new ArrayList<>();
        // This MAC is never on the air, so the tick-20 round finds it missing.
        manager.selectDevice(advClock("AA:BB:CC:DD:EE:03"));
        manager.onTimerTick(20);
        manager.setScrollScreen(true, recorder(results));
        // remove(0) takes the failure code out, so the same list holds only the next command's
        // result.
        assertEquals(402, results.remove(0));

        // Selecting null drops the offline clock before ADV_MAC is chosen.
        manager.selectDevice(null);
        manager.selectDevice(advClock(ADV_MAC));
        List<Object> second = new ArrayList<>();
        manager.setScrollScreen(true, recorder(results));
        AlarmModel alarm = new AlarmModel();
        alarm.code = 2;
        alarm.alarmStat1 = true;
        // 12-hour text with ;PM after the time; the packet carries it as 990 minutes, as the
        // assertion below shows.
        alarm.alarmTime1 = "04:30;PM";
        manager.sendAlarm(alarm, recorder(second));
        // 2a66, MAC, seq, CmdStat SendScrollScreen (07), true
        assertTrue(advertisedUuid().startsWith("2a66aabbccddee02"));
        // Characters 0 to 3 are 2a66, 4 to 15 are the MAC and 16 to 17 are the sequence byte, so
        // 18 to 21 hold command 07 and value 01.
        assertEquals("0701", advertisedUuid().substring(18, 22));

        // A real sleep, because the advertisement is timed on a real timer and not on the looper;
        // 1.3 s outlasts one command's time on air, after which its callback is posted and the
        // next command goes out.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, results.get(0));
        // The alarm waits its turn: its callback has not fired while the first command was on air.
        assertTrue(second.isEmpty());
        // SendAlarmSetting (20): on, 990 = 0x3DE minutes; code 2
        assertEquals("200BDE20", advertisedUuid().substring(18, 26).toUpperCase());
        // A second real wait lets the alarm's own advertising finish before its callback is
        // checked.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, second.get(0));
    }

    /** The UUID carried in the last advertisement's iBeacon-style manufacturer data, as hex. */
    String advertisedUuid() {
        ShadowBluetoothLeAdvertiser shadow = shadowOf(adapter.getBluetoothLeAdvertiser());
        AdvertiseData data = shadow.getLastAdvertisingData();
        assertNotNull(data);
        // The first two bytes of that manufacturer data come before the 16 UUID bytes, hence the
        // copy from offset 2.
        byte[] beacon = data.getManufacturerSpecificData().get(0x004c);
        byte[] uuid = new byte[16];
        System.arraycopy(beacon, 2, uuid, 0, 16);
        // Lower case, to match the lower-case literals the assertions compare with.
        return HexUtil.toHex(uuid).toLowerCase();
    }

    @Test
    public void alarmsPackAndConvertBetweenTwelveAndTwentyFourHours() {
        List<Object> results = new ArrayList<>();
        AlarmModel alarm = new AlarmModel();
        // A repeat pattern of eight characters, one more than the seven days used elsewhere, fails
        // with code 201.
        alarm.alarmRepeat = "0111110x";
        manager.sendAlarm(alarm, recorder(results));
        assertEquals(201, results.get(0));

        DeviceModel clock = advClock(ADV_MAC);
        AlarmModel a = new AlarmModel();
        // 00:10 becomes 12:10;AM and 13:05 becomes 01:05;PM: hour 0 maps to 12, hours past 12 lose
        // 12, and the half of the day follows a semicolon.
        a.alarmTime1 = "00:10";
        a.alarmTime2 = "13:05";
        clock.alarmList.add(a);
        manager.selectDevice(clock);
        // The conversion rewrites the selected clock's alarm objects in place, which is why a is
        // checked directly.
        manager.toTwelveHourFormat(app);
        assertEquals("12:10;AM", a.alarmTime1);
        assertEquals("01:05;PM", a.alarmTime2);
        manager.toTwentyFourHourFormat(app);
        assertEquals("00:10", a.alarmTime1);
        assertEquals("13:05", a.alarmTime2);
        // Clearing the selection keeps this clock from leaking into other tests.
        manager.selectDevice(null);
    }
    /** The clock's GATT service: a write characteristic and a notify one. */
    public static BluetoothGattService clockService() {
        // The write and notify UUIDs differ from the service UUID only in the second group.
        UUID base = UUID.fromString("0424E5B2-D7C0-464F-908E-671997F3188F");
        BluetoothGattService service = new BluetoothGattService(base, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                UUID.fromString("0424E5B2-D7C1-464F-908E-671997F3188F"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString("0424E5B2-D7C2-464F-908E-671997F3188F"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The notify characteristic carries the standard client characteristic configuration
        // descriptor (0x2902), which is written to turn notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        return service;
    }

    @Test
    public void gattClockNotifiesItsStatusAndTakesOneWriteAtATime() {
        BluetoothGattService service = clockService();
        // Index 1 is the notify characteristic, added second in clockService.
        BluetoothGattCharacteristic notify = service.getCharacteristics().get(1);
        advertise(GATT_MAC, record(true, null));
        manager.startScan();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        BluetoothDevice device = adapter.getRemoteDevice(GATT_MAC);
        // connectDevice creates the BluetoothGatt; the service is planted before the connected
        // change so that discovery finds it.
        manager.connectDevice(device);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Two seconds let discovery and notification setup run, after which the manager must
        // report that it is not busy.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(manager.isBusy());

        DeviceModel clock = new DeviceModel();
        clock.mac = GATT_MAC;
        manager.selectDevice(clock);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // status bytes 1..17 come from bytes 3..19 of the 0xfa packet, 18..34 from the 0x01 packet
        byte[] first = HexUtil.hexToBytes("FA0201" + STATUS.substring(2) + "0000");
        // 18 bytes: 0x01 followed by 17 zeros, which fill status bytes 18 to 34.
        byte[] second = HexUtil.hexToBytes("01" + "00".repeat(17));
        callback.onCharacteristicChanged(gatt, notify, first);
        // A one-byte packet between the two halves breaks the pair, so this status is not taken
        // and the page stays 0.
        callback.onCharacteristicChanged(gatt, notify, new byte[]{0x05});
        callback.onCharacteristicChanged(gatt, notify, second);
        shadowOf(Looper.getMainLooper()).idle();
        // The tick moves the decoded status into the current model, and the idle delivers it.
        manager.onTimerTick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getCurrentModel().page);

        // Sent again without the stray byte, the pair is accepted.
        callback.onCharacteristicChanged(gatt, notify, first);
        callback.onCharacteristicChanged(gatt, notify, second);
        shadowOf(Looper.getMainLooper()).idle();
        manager.onTimerTick(1);
        shadowOf(Looper.getMainLooper()).idle();
        DeviceModel model = manager.getCurrentModel();
        assertFalse(model.isAdv);
        assertTrue(model.is24HourMode);
        assertEquals(235, model.temperature);
        assertEquals(2, model.page);
        assertEquals("16:30", model.alarmList.get(0).alarmTime1);

        List<Object> results = new ArrayList<>();
        // Two writes queued at once: only the first, with command byte 7 at index 3, is on the
        // wire and no callback has fired yet; once the looper runs, both callbacks arrive and the
        // second write, byte 9, has gone out.
        manager.setScrollScreen(true, recorder(results));
        manager.setLightness(5, recorder(results));
        assertEquals(7, shadowOf(gatt).getLatestWrittenBytes()[3]);
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertEquals(9, shadowOf(gatt).getLatestWrittenBytes()[3]);

        // a write the clock refuses is dropped: the next one goes out, notifications come through
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
        manager.setScrollScreen(false, recorder(results));
        // Idling lets the refused write be dropped before the next one is queued.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        manager.setLightness(3, recorder(results));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 4 is the first value byte, here lightness 3.
        assertEquals(3, shadowOf(gatt).getLatestWrittenBytes()[4]);
        // The same status with its byte 5, the page, replaced by 03, so a page of 3 proves
        // notifications still get through after the refused write.
        callback.onCharacteristicChanged(gatt, notify, HexUtil.hexToBytes("FA0201" + STATUS.substring(2, 10) + "03" + STATUS.substring(12) + "0000"));
        callback.onCharacteristicChanged(gatt, notify, second);
        shadowOf(Looper.getMainLooper()).idle();
        manager.onTimerTick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.getCurrentModel().page);

        // left with a write still queued, then connected again: the new write goes out
        manager.setScrollScreen(true, recorder(results));
        manager.setLightness(4, recorder(results));
        manager.disconnect();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        manager.connectDevice(device);
        shadowOf(Looper.getMainLooper()).idle();
        // Reconnecting creates a second BluetoothGatt, at index 1.
        gatt = shadowOf(device).getBluetoothGatts().get(1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        manager.selectDevice(clock);
        manager.setLightness(6, recorder(results));
        shadowOf(Looper.getMainLooper()).idle();
        // The queue left over from the old connection does not hold back the new one: lightness 6
        // is written.
        assertEquals(6, shadowOf(gatt).getLatestWrittenBytes()[4]);
        // Ending disconnected means later tests start without a live connection.
        manager.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
