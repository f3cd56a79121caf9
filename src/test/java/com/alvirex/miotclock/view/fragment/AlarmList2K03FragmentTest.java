/*
 * Drives the alarm tab of the clock screen with a clock chosen through ClockFixture. One test
 * fills the clock's alarm list directly and checks the rows and the add row. The add row stays
 * visible for three alarms and becomes invisible when a changed list of four reaches the tab. The
 * other test feeds advertising records to the shared BLE manager and then ticks it, so alarms set
 * or moved on the clock show in the list. It also checks that adding an alarm with no current
 * clock still opens the alarm screen.
 */
package com.alvirex.miotclock.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.activity.AlarmSettingActivity;
import com.alvirex.miotclock.view.activity.ClockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.clock.ble.ClockBleManager;
import app.clock.ble.ClockBleManagerTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmList2K03FragmentTest {
    /**
     * Builds alarm code n with index n+1 and a time of 0(6+n):30. For example, code 2 gives 08:30.
     * The hour stays two digits only for codes up to 3.
     */
    private static AlarmModel alarm(int code) {
        AlarmModel a = new AlarmModel();
        a.mac = ClockFixture.MAC;
        a.code = code;
        a.index = code + 1;
        a.alarmTime1 = "0" + (6 + code) + ":30";
        return a;
    }

    @After
    public void tearDown() {
        // Commands left queued by a test are dropped through ClockFixture after each test.
        ClockFixture.dropCommands();
    }

    @Test
    public void threeAlarmsShowRowsAndTheAddRowFourHideIt() {
        DeviceModel clock = ClockFixture.selectClock();
        // The alarms are added straight to the selected clock's list before the screen opens, so
        // the tab shows them on first layout.
        for (int i = 0; i < 3; i++) clock.alarmList.add(alarm(i));
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity activity = screen.get();
        // Tapping the alarm tab creates the fragment, and the looper is then idled so its list is
        // laid out.
        activity.findViewById(R.id.rl_tab_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_list);
        View addRow = activity.findViewById(R.id.ll_add);
        assertEquals(3, list.getChildCount());
        assertEquals(View.VISIBLE, addRow.getVisibility());

        // the manager hands a changed alarm list to the tab as a PairConsumer
        clock.alarmList.add(alarm(3));
        // The tab is found under its simple class name, which is the tag it was added with.
        AlarmList2K03Fragment tab = (AlarmList2K03Fragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AlarmList2K03Fragment.class.getSimpleName());
        // Both arguments are the same list, since only the new contents matter here.
        tab.accept(clock.alarmList, clock.alarmList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
        // With four alarms the add row becomes INVISIBLE, not GONE, so it still takes its space in
        // the layout.
        assertEquals(View.INVISIBLE, addRow.getVisibility());
        // leaving stops the tab polling
        screen.destroy();
    }

    /** The clock advertises this status, then the tick service's next tick checks it. */
    private static void clockAdvertises(String status) {
        // Builds a record from 662A, the fixture clock's MAC without colons and the given status.
        // Tick 1 then makes the manager act on what was heard.
        ClockBleManager.getInstance().onScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ClockFixture.MAC),
                -50, ClockBleManagerTest.record(false, "662A" + ClockFixture.MAC.replace(":", "") + status));
        ClockBleManager.getInstance().onTimerTick(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmsAddedOrChangedOnTheClockShowInTheList() throws Exception {
        ClockFixture.selectClock();
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity activity = screen.get();
        activity.findViewById(R.id.rl_tab_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The newly selected clock has no alarms, so the list starts empty.
        assertEquals(0, list.getAdapter().getItemCount());

        // the tab's page command keeps the manager busy for its 1 s run and 2 s after; the time
        // check waits for that, and the tab's 3 s poll finds it still busy
        for (int i = 0; i < 100 && ClockBleManager.getInstance().isBusy(); i++) Thread.sleep(50);
        // an alarm set on the clock: code 3 at 16:30
        clockAdvertises(ClockBleManagerTest.STATUS);
        // The advertised status adds one alarm to the tab's list.
        assertEquals(1, list.getAdapter().getItemCount());
        // then moved to 16:31 there
        clockAdvertises(ClockBleManagerTest.STATUS.replace("1BDE", "1BDF"));
        shadowOf(Looper.getMainLooper()).idle();
        // The row must show the changed time, so the tab updates an alarm it already has rather
        // than keeping the old one.
        assertEquals("16:31", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time1)).getText().toString());

        // with no current clock, adding still opens the alarm screen
        ClockBleManager.getInstance().selectDevice(null);
        activity.findViewById(R.id.ll_add).performClick();
        // The add row must still start AlarmSettingActivity even though no clock is selected.
        assertEquals(AlarmSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        screen.destroy();
    }
}
