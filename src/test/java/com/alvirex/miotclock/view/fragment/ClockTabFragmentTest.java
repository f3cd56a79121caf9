/*
 * Robolectric tests of the clock tab in ClockActivity: the 24-hour switch, the timer row and the
 * lightness bar. Each runs on the clock ClockFixture selects and is checked through the last
 * advertised command, the started intent or the manager's current model. The lightness test runs
 * on real time as well as on the main looper. Its sleeps place the drag inside the manager's busy
 * period around the page poll and the echo after it, so their lengths and order must be kept.
 */
package com.alvirex.miotclock.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.adv.diff.CmdStat;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.activity.ClockActivity;
import com.alvirex.miotclock.view.activity.TimerSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.clock.ble.ClockBleManager;
import app.clock.ble.ClockBleManagerTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockTabFragmentTest {
    @After
    public void tearDown() {
        ClockFixture.dropCommands();
    }

    @Test
    public void twentyFourHourSwitchSendsTimeFormatAndFlipsItsTag() {
        DeviceModel clock = ClockFixture.selectClock();
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity activity = screen.get();
        View formatSwitch = activity.findViewById(R.id.tv_clock_format_sw);
        // Open24, because the fixture's clock is in 24-hour mode.
        assertEquals("Open24", formatSwitch.getTag());
        // this clock has no RGB light: its controls are not shown
        assertEquals(View.GONE, activity.findViewById(R.id.rl_rgblight).getVisibility());

        formatSwitch.performClick();

        assertEquals("Close12", formatSwitch.getTag());
        // clock is the object given to selectDevice, so the switch changes the manager's own
        // model.
        assertFalse(clock.is24HourMode);
        byte[] sent = ClockFixture.lastCommand();
        assertEquals(CmdStat.SendTimeFormat.nCode, sent[0]);
        // After the flip to 12-hour the value byte is 0.
        assertEquals(0, sent[1]);
        // leaving stops the tab polling
        screen.destroy();
    }

    @Test
    public void timerRowOpensTheTimerScreenForTheCurrentClock() {
        ClockFixture.selectClock();
        ClockActivity activity = Robolectric.buildActivity(ClockActivity.class).setup().get();
        activity.findViewById(R.id.rl_clock_timer).performClick();
        Intent timer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimerSelectActivity.class.getName(), timer.getComponent().getClassName());
        // The clock travels as a Serializable extra under the key deviceModel.
        assertEquals(ClockFixture.MAC, ((DeviceModel) timer.getSerializableExtra("deviceModel")).mac);
    }

    @Test
    public void lightnessBarShowsTheDraggedValueAfterTheClockEchoesIt() throws Exception {
        ClockFixture.selectClock();
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class).setup();
        SeekBar bar = screen.get().findViewById(R.id.sb_clock_lighteness);
        // half a second in, so the manager is still busy with this command at the page poll
        // 3 s after the screen opened, and free again well before the next one
        Thread.sleep(500);
        ClockFixture.dragTo(bar, 59);
        // 200 ms of main-looper time lets the drag's command reach the advertiser before it is
        // read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // the clock's lightness is the bar's progress + 1
        assertArrayEquals(new byte[]{(byte) CmdStat.SendLightness.nCode, 60}, Arrays.copyOf(ClockFixture.lastCommand(), 2));

        // once the command has run and the manager is no longer busy, the clock advertises 60
        Thread.sleep(3800);
        // 0.5 + 3.8 = 4.3 s after opening, past the 3 s poll; this idle then runs what that time
        // made due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Characters 12 and 13 of the status are swapped for 3C, which is hex for 60, the
        // lightness the echo reports.
        String echo = ClockBleManagerTest.STATUS.substring(0, 12) + "3C" + ClockBleManagerTest.STATUS.substring(14);
        ClockBleManager.getInstance().onScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ClockFixture.MAC),
                -50, ClockBleManagerTest.record(false, "662A" + ClockFixture.MAC.replace(":", "") + echo));
        // the tick service ticks on the main thread
        ClockBleManager.getInstance().onTimerTick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The model holds 60 and the bar 59: the bar shows lightness minus one, so the echo leaves
        // it where the drag put it.
        assertEquals(60, ClockBleManager.getInstance().getCurrentModel().lighteness);
        assertEquals(59, bar.getProgress());
        screen.destroy();
    }
}
