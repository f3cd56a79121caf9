package com.alvirex.miotclock.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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

    @Test
    public void savesMinutesAndSecondsAsTimerInfo() {
        DeviceModel clock = ClockFixture.selectClock();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerSelectActivity.class)
                .putExtra("deviceModel", clock);
        TimerSelectActivity activity =
                Robolectric.buildActivity(TimerSelectActivity.class, intent).setup().get();

        ((WheelView) activity.findViewById(R.id.wv_2)).setCurrentItem(5);
        ((WheelView) activity.findViewById(R.id.wv_3)).setCurrentItem(30);
        activity.findViewById(R.id.tv_timer_time_save).performClick();

        assertEquals("00:05:30", ClockBleManager.getInstance().getCurrentModel().timerInfo);
        assertEquals("00:05:30", DeviceStore.getInstance().reload().get(0).timerInfo);
        byte[] sent = ClockFixture.lastCommand();
        assertArrayEquals(new byte[]{(byte) CmdStat.SendTimerTime.nCode, 0, 5, 30},
                Arrays.copyOf(sent, 4));
        assertTrue(activity.isFinishing());
    }
}
