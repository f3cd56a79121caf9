package com.alvirex.miotclock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.clock.ble.ClockBleManager;
import store.DeviceStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String DESK = "C0:00:00:00:00:21";
    private static final String HALL = "C0:00:00:00:00:22";
    private static final String STRANGER = "C0:00:00:00:00:23";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        SearchDeviceActivityTest.bluetoothReady();
        store(DESK, "Desk");
        store(HALL, "Hall");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void store(String mac, String name) {
        DeviceModel m = new DeviceModel();
        m.mac = mac;
        m.clockName = name;
        DeviceStore.getInstance().saveDevice(m);
    }

    /** Each row as "name/status". */
    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_item_name)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.tv_item_status)).getText());
        }
        return rows;
    }

    @Test
    public void showsStoredClocksAndMergesAScanResult() {
        String on = activity.getString(R.string.clock_online), off = activity.getString(R.string.clock_offline);
        assertEquals(List.of("Desk/" + off, "Hall/" + off), rows());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = SearchDeviceActivityTest.clockRecord();
        ClockBleManager.getInstance().onScanResult(adapter.getRemoteDevice(DESK), -40, record);
        ClockBleManager.getInstance().onScanResult(adapter.getRemoteDevice(STRANGER), -40, record);
        // The tick service's offline check hands the round's clocks to the list.
        ClockBleManager.getInstance().onTimerTick(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Desk/" + on, "Hall/" + off), rows());
    }

    @Test
    public void firstBackKeyOnlyShowsTheExitHint() {
        // The hint needs more than 2 s of clock since 0; the test clock may start near 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingAnOfflineClockOpensNothing() {
        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        list.getChildAt(0).findViewById(R.id.ll_item_dev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bluetoothTurnedOffShowsTheAlert() {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, MainActivity.class);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(top));
        assertNull(ShadowDialog.getLatestDialog());
        // On first, so that off is a change of state (4006, then 4005).
        for (int state : new int[]{BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF}) {
            activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.alart_ble_unable), shadowOf(alert).getMessage().toString());
    }
}
