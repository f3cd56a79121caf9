package com.alvirex.miotclock.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.adv.diff.CmdStat;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.activity.ClockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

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
        assertEquals("Open24", formatSwitch.getTag());

        formatSwitch.performClick();

        assertEquals("Close12", formatSwitch.getTag());
        assertFalse(clock.is24HourMode);
        byte[] sent = ClockFixture.lastCommand();
        assertEquals(CmdStat.SendTimeFormat.nCode, sent[0]);
        assertEquals(0, sent[1]);
        // leaving stops the tab polling
        screen.destroy();
    }
}
