/*
 * Static helpers the screen tests call in a set order: selectClock before a screen is built,
 * dragTo and lastCommand while it runs, and dropCommands in teardown. All of them work on the one
 * ClockBleManager instance and the one clock under MAC, so forgetDevice clears a command one test
 * left queued before the next test starts.
 */
package com.alvirex.miotclock.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.alvirex.miotclock.model.DeviceModel;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.Arrays;

import app.clock.ble.ClockBleManager;

/**
 * Sets up what the host has before a clock screen opens: the database, a BLE-ready
 * ClockBleManager with an empty command queue, and an advertised clock selected as current.
 * The commands the screens send are read back from the advertiser.
 */
final class ClockFixture {
    /**
     * lastCommand skips exactly six bytes for this address, so it must stay a six-byte MAC.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";

    private ClockFixture() {
    }

    static DeviceModel selectClock() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so the database is set up again on every
        // call.
        FlowManager.init(new FlowConfig.Builder(app).build());
        // Robolectric's package manager reports no BLE feature unless told, so the flag is set
        // before the manager is initialized.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ClockBleManager manager = ClockBleManager.getInstance();
        manager.initialize(app, null);
        // clears the command pipeline another test may have left behind
        manager.forgetDevice(MAC);
        DeviceModel clock = new DeviceModel();
        clock.mac = MAC;
        // isAdv puts this clock on the advertising path that lastCommand reads, and is24HourMode
        // matches the 24-hour screens the tests expect.
        clock.isAdv = true;
        clock.is24HourMode = true;
        manager.selectDevice(clock);
        return clock;
    }

    /**
     * Drops the commands still queued, as forgetting the clock does, so none completes later
     * inside another test.
     */
    static void dropCommands() {
        ClockBleManager.getInstance().forgetDevice(MAC);
    }

    /**
     * Drags the bar's thumb to the given progress as a finger does: down at the start of the
     * track, a move to the spot, up there.
     */
    static void dragTo(SeekBar bar, int progress) {
        shadowOf(Looper.getMainLooper()).idle(); // a bar just shown is laid out first
        int left = bar.getPaddingLeft();
        // The float divisor keeps the fraction: on a 900-pixel track with no padding, progress 70
        // of max 90 puts x at 700.
        float x = left + (bar.getWidth() - left - bar.getPaddingRight()) * progress / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Code and value bytes of the command last advertised (after the MAC and sequence). */
    static byte[] lastCommand() {
        ShadowBluetoothLeAdvertiser advertiser =
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        byte[] beacon = advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(0x004c);
        // beacon: 02 15, then the UUID: 2 prefix bytes, 6 MAC bytes, sequence, code, values
        return Arrays.copyOfRange(beacon, 11, 18);
    }
}
