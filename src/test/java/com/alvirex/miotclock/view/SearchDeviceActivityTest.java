/*
 * Tests the search screen, which lists clocks heard in scans. It also provides two shared helpers.
 * One builds an advertising record carrying the clock's service UUID. The other sets the adapter,
 * LE feature and permissions so that Bluetooth is usable. A found clock is listed with an RSSI
 * icon, while a clock already in the device store is left out.
 */
package com.alvirex.miotclock.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import app.clock.ble.ClockBleManager;
import store.DeviceStore;

@RunWith(RobolectricTestRunner.class)
public class SearchDeviceActivityTest {
    /**
     * SAVED goes into the store before the screen opens; FOUND is only heard.
     */
    private static final String SAVED = "C0:00:00:00:00:11";
    private static final String FOUND = "C0:00:00:00:00:12";

    private ActivityController<SearchDeviceActivity> controller;

    /** A scan record advertising the clock's 128-bit service UUID. */
    static byte[] clockRecord() {
        // The clock's 128-bit service UUID, which scanned records must carry to be taken as
        // clocks.
        UUID uuid = UUID.fromString("FE0D07A1-FA24-4EA0-BC62-0FC4A2835EF8");
        // Twenty-one bytes make two advertising structures. The first is a 3-byte flags entry:
        // length 2, type 0x01 and one value byte. The second is 18 bytes: length 17, type 0x07 for
        // a complete list of 128-bit UUIDs, and the 16 UUID bytes.
        ByteBuffer b = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        // BLE sends 128-bit UUIDs little-endian, so the low half goes first, each half
        // byte-reversed by the buffer's order.
        b.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        return b.array();
    }

    /** Bluetooth on, LE advertising available, every permission granted. */
    public static void bluetoothReady() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the location permissions and the newer scan, connect and advertise permissions are
        // granted, so the code passes whichever checks it makes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Multiple-advertisement support is needed for the adapter to provide an LE advertiser.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
    }

    @After
    public void tearDown() {
        // Each test must set controller, or this teardown throws on null.
        controller.pause().stop().destroy();
    }

    @Test
    public void listsAFoundClockButNotASavedOne() {
        bluetoothReady();
        DeviceModel saved = new DeviceModel();
        saved.mac = SAVED;
        DeviceStore.getInstance().saveDevice(saved);
        controller = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // SAVED is heard with the same clock record as FOUND; the only difference between them is
        // that SAVED is stored.
        ClockBleManager.getInstance().onScanResult(adapter.getRemoteDevice(SAVED), -40, clockRecord());
        ClockBleManager.getInstance().onScanResult(adapter.getRemoteDevice(FOUND), -55, clockRecord());
        // Scan results reach the list through posted work, which runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = controller.get().findViewById(R.id.lv_new_devices);
        assertEquals(1, list.getChildCount());
        assertEquals(FOUND, ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_mac)).getText().toString());
        // The -55 reading must be shown with the signal3 drawable.
        assertEquals(R.drawable.signal3,
                shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.iv_rssi)).getDrawable())
                        .getCreatedFromResId());
    }
}
