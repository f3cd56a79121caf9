/*
 * Tests the main clock list screen against the shared BLE manager and device store. Before each
 * test, Bluetooth is made ready, two clocks are stored, the system's task list is faked to report
 * this screen on top, and the screen is built. Scans are fed to the manager by hand, and a tick of
 * 20 pushes them to the list. Rows are tapped to open the clock screen or the settings screen, and
 * settings results are passed back through Parcels as Android would do it. Other tests cover
 * permission refusal, Bluetooth switching off and on, the back-key exit hint, and the page poll
 * that runs again after the app comes back.
 */
package com.alvirex.miotclock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.adv.diff.CmdStat;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.activity.ClockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.clock.ble.ClockBleManager;
import app.clock.ble.ClockBleManagerTest;
import store.DeviceStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * DESK and HALL are stored in setUp and fill rows 0 and 1 in that order. STRANGER is never
     * stored.
     */
    private static final String DESK = "C0:00:00:00:00:21";
    private static final String HALL = "C0:00:00:00:00:22";
    private static final String STRANGER = "C0:00:00:00:00:23";

    /**
     * The controller is replaced when the screen is reopened; activity always holds the current
     * controller's screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        SearchDeviceActivityTest.bluetoothReady();
        store(DESK, "Desk");
        store(HALL, "Hall");
        // the system's task list names this screen on top, as the screen asks it
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(top));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Some tests destroy the screen themselves, and destroying it a second time would fail, so
        // tearDown checks first.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /** Closes the screen setUp opened and opens it anew, as a new start of the app would. */
    private void reopen() {
        // The old screen is fully destroyed before the new one is built, so only one instance
        // holds the manager's listeners.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** DESK advertises its state, HALL is a GATT clock; the tick service's round lists both. */
    private BluetoothDevice bothClocksOnAir() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice hall = adapter.getRemoteDevice(HALL);
        // DESK is heard with an advertising record made of 662A, its MAC without colons and the
        // shared status block. HALL is heard with only the clock service UUID, so it must be
        // reached over GATT.
        ClockBleManager.getInstance().onScanResult(adapter.getRemoteDevice(DESK), -40,
                ClockBleManagerTest.record(false, "662A" + DESK.replace(":", "") + ClockBleManagerTest.STATUS));
        ClockBleManager.getInstance().onScanResult(hall, -40, SearchDeviceActivityTest.clockRecord());
        // Tick 20 is the time-check tick, and it hands the round's clocks to the list; the looper
        // then runs the posted list update.
        ClockBleManager.getInstance().onTimerTick(20);
        shadowOf(Looper.getMainLooper()).idle();
        return hall;
    }

    /** Taps the clock in the given row; returns the screen it opens, built and shown. */
    private ActivityController<ClockActivity> tapAndOpen(int row) {
        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        list.getChildAt(row).findViewById(R.id.ll_item_dev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping an online row is expected to start ClockActivity. That intent is then used to
        // build and show the screen, because Robolectric does not start activities on its own.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ClockActivity.class, opened).setup();
    }

    @Test
    public void aGattClockOpensAfterAnAdvertisedOneWasLeft() {
        BluetoothDevice hall = bothClocksOnAir();
        // Row 0 is DESK, so this opens the advertised clock first.
        ActivityController<ClockActivity> desk = tapAndOpen(0);
        // The back key on the clock screen must finish it. The screen is then destroyed so the
        // manager is free before HALL is tapped.
        desk.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(desk.get().isFinishing());
        desk.pause().stop().destroy();

        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        // Row 1 is HALL. Tapping a GATT clock opens no screen at once; it starts a connection, and
        // the screen opens once that connection is ready.
        list.getChildAt(1).findViewById(R.id.ll_item_dev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap must have created exactly one GATT client for HALL; the test takes the first.
        BluetoothGatt gatt = shadowOf(hall).getBluetoothGatts().get(0);
        // The clock service is made discoverable before the connection is reported, so service
        // discovery after connecting finds it.
        shadowOf(gatt).addDiscoverableService(ClockBleManagerTest.clockService());
        shadowOf(gatt).notifyConnection(HALL);
        // Two seconds of looper time allow discovery, the time write and the screen start, all of
        // which run on posted work.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // the time sync (fd, seq, length 8, 01, time) was written, then the clock opened
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        // Java bytes are signed, so the leading fd reads back as -3.
        assertEquals(-3, written[0]);
        assertEquals(1, written[3]);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), opened.getComponent().getClassName());
        // The manager outlives the test, so the connection is dropped to keep it from affecting
        // later tests.
        ClockBleManager.getInstance().disconnect();
    }

    @Test
    public void thePagePollRunsAgainAfterTheAppCameBack() throws Exception {
        bothClocksOnAir();
        ActivityController<ClockActivity> clock = tapAndOpen(0);
        // The main screen and the clock screen are both stopped, as when the app goes to the
        // background.
        controller.pause().stop();
        clock.pause().stop();
        // These waits are real time. Three and a half seconds while stopped span more than the
        // tab's 3 s poll. After resuming, 3.3 s leaves room for one poll run, whose command is
        // then the last one advertised.
        Thread.sleep(3500);
        clock.start().resume();
        Thread.sleep(3300);
        assertEquals(CmdStat.SendAutoPageTab.nCode, lastAdvertisedCommand());
        clock.pause().stop().destroy();
        // The main screen is started again so that tearDown can take it through pause, stop and
        // destroy.
        controller.start().resume();
    }

    /** The CmdStat code of the command last advertised: after 2a66, six MAC bytes and the sequence. */
    private static int lastAdvertisedCommand() {
        // Reads the manufacturer-specific data under id 0x004c that the LE advertiser sent last.
        // Byte 11 is taken as the command code, following the layout named above.
        byte[] beacon = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0x004c);
        return beacon[11];
    }

    @Test
    public void refusingLocationThenCancelClosesTheScreen() {
        // Fine location is denied and the screen is reopened, because the permission is checked
        // when the screen starts.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        reopen();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request code and permissions are echoed from the screen's own request, with the
        // single result set to denied.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal brings up a dialog; choosing its no button must close the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_no).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // isDestroyed is true only after the controller runs destroy, which shows the finishing
        // screen can be torn down.
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void bluetoothSwitchedOnLaterCarriesCommandsToAnAdvertisedClock() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // off, with no LE scanning left on: the adapter gives no LE advertiser
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        // The screen starts while Bluetooth is off, so no advertiser is available to it at first.
        reopen();
        shadowOf(adapter).setEnabled(true);
        // Switching on is announced through the adapter's state-change broadcast, which the screen
        // must react to by picking up the advertiser.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        bothClocksOnAir();
        ActivityController<ClockActivity> desk = tapAndOpen(0);
        // Opening DESK sends SendTimeSetting by advertising; this succeeds only if the advertiser
        // was taken up after Bluetooth came on.
        assertEquals(CmdStat.SendTimeSetting.nCode, lastAdvertisedCommand());
        desk.pause().stop().destroy();
    }

    /**
     * Saves a clock with just a MAC and a name into the singleton store, so the list screen reads
     * it on start.
     */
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
        // Before any scan, both stored clocks are listed in the order they were stored, and both
        // are offline.
        assertEquals(List.of("Desk/" + off, "Hall/" + off), rows());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = SearchDeviceActivityTest.clockRecord();
        ClockBleManager.getInstance().onScanResult(adapter.getRemoteDevice(DESK), -40, record);
        // STRANGER sends the same clock record but is not stored, so it must not be added to the
        // list.
        ClockBleManager.getInstance().onScanResult(adapter.getRemoteDevice(STRANGER), -40, record);
        // The tick service's offline check hands the round's clocks to the list.
        ClockBleManager.getInstance().onTimerTick(20);
        shadowOf(Looper.getMainLooper()).idle();
        // DESK is now online, HALL was not heard and stays offline, and STRANGER is absent.
        assertEquals(List.of("Desk/" + on, "Hall/" + off), rows());
    }

    /** A copy of the intent made as Android makes it, through a Parcel. */
    private static Intent parcelled(Intent intent) {
        // Writing and reading the intent through a Parcel catches extras that would not survive a
        // real start or result, such as a DeviceModel that only exists as an in-memory object.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Opens the settings of the clock in the row; the list's screen is covered meanwhile. */
    private ActivityController<ClockSettingActivity> openSettings(int row) {
        RecyclerView list = activity.findViewById(R.id.rv_device_list);
        // The more button opens settings for a result under request code 111, which the result
        // handling uses to match the reply.
        list.getChildAt(row).findViewById(R.id.ll_more).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, asked.requestCode);
        // The list screen is paused and stopped as it would be while settings covers it.
        controller.pause().stop();
        return Robolectric.buildActivity(ClockSettingActivity.class, parcelled(asked.intent)).setup();
    }

    /** The settings screen closes; the list's screen starts again and takes its result. */
    private void backFrom(ActivityController<ClockSettingActivity> settings) {
        ShadowActivity closed = shadowOf(settings.get());
        // Deleting can close settings without a result intent. Null is then passed on as null, not
        // parcelled.
        Intent result = closed.getResultIntent() == null ? null : parcelled(closed.getResultIntent());
        settings.pause().stop().destroy();
        // Restart, then the result, then resume: this is the order Android uses when the covering
        // screen closes.
        controller.restart();
        // Robolectric matches the result to the pending request by the intent's target class, so
        // the intent names ClockSettingActivity.
        shadowOf(activity).receiveResult(new Intent(activity, ClockSettingActivity.class), closed.getResultCode(), result);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRenameOrADeletionShowsInTheListOnReturn() {
        String off = activity.getString(R.string.clock_offline);
        ActivityController<ClockSettingActivity> settings = openSettings(0);
        ClockSettingActivityTest.rename(settings.get(), "Bedroom");
        settings.get().findViewById(R.id.ll_back).performClick();
        backFrom(settings);
        // The renamed clock keeps row 0, and its status is unchanged.
        assertEquals(List.of("Bedroom/" + off, "Hall/" + off), rows());

        // deleting hands back no device
        settings = openSettings(1);
        // The delete entry is the first item of the action sheet that the cancel row opens.
        settings.get().findViewById(R.id.ll_cancel).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        backFrom(settings);
        // HALL is gone from the list once the returned result is handled.
        assertEquals(List.of("Bedroom/" + off), rows());
    }

    @Test
    public void firstBackKeyOnlyShowsTheExitHint() {
        // The hint needs more than 2 s of clock since 0; the test clock may start near 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // A single press must show the hint without finishing; a second press within the hint's
        // window is what closes the screen.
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
        assertNull(ShadowDialog.getLatestDialog());
        // On first, so that off is a change of state (4006, then 4005).
        for (int state : new int[]{BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF}) {
            activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Turning off after on must show an alert carrying the Bluetooth-unavailable message.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.alart_ble_unable), shadowOf(alert).getMessage().toString());
    }
}
