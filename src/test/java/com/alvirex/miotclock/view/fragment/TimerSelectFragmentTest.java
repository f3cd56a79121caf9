/*
 * One Robolectric test of the timer picker. Two wheels are dragged by touch, and the save writes
 * "HH:MM:SS" to the current model and to the store, sends the hours, minutes and seconds, and
 * finishes the screen.
 */
package com.alvirex.miotclock.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.adv.diff.CmdStat;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.activity.TimerSelectActivity;
import com.alvirex.miotclock.view.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.clock.ble.ClockBleManager;
import store.DeviceStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerSelectFragmentTest {
    @After
    public void tearDown() {
        ClockFixture.dropCommands();
    }

    /** Drags the wheel up by some rows (40 dp each) as a finger does, in three moves. */
    private static void drag(WheelView wheel, float rows) {
        // Rows are 40 dp, so at density 1 a drag of 5.2 rows moves 208 pixels.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 3; i++) {
            // The three moves reach a third, two thirds and all of the distance; for 5.2 rows that
            // is about 1.73, 3.47 and 5.2 rows.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, y - row * rows * i / 3, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_UP, 10, y - row * rows, 0));
    }

    @Test
    public void savesMinutesAndSecondsAsTimerInfo() {
        DeviceModel clock = ClockFixture.selectClock();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerSelectActivity.class)
                .putExtra("deviceModel", clock);
        TimerSelectActivity activity =
                Robolectric.buildActivity(TimerSelectActivity.class, intent).setup().get();

        // up by 5.2 rows snaps back to the 5th item; up by 29.6 rows snaps on to the 30th
        drag(activity.findViewById(R.id.wv_2), 5.2f);
        drag(activity.findViewById(R.id.wv_3), 29.6f);
        activity.findViewById(R.id.tv_timer_time_save).performClick();

        assertEquals("00:05:30", ClockBleManager.getInstance().getCurrentModel().timerInfo);
        // reload reads the database again, so this shows the save reached storage; index 0 is the
        // only clock.
        assertEquals("00:05:30", DeviceStore.getInstance().reload().get(0).timerInfo);
        byte[] sent = ClockFixture.lastCommand();
        // The code, then 0 hours, 5 minutes and 30 seconds, one byte each.
        assertArrayEquals(new byte[]{(byte) CmdStat.SendTimerTime.nCode, 0, 5, 30},
                Arrays.copyOf(sent, 4));
        assertTrue(activity.isFinishing());
    }
}
