/*
 * One Robolectric test of the temperature tab. A clock temperature in tenths of a degree is shown
 * in °C or °F, as HH past the top of the range and as LL below it. The tab redraws when its accept
 * is called and leaves the text as it is on a unit tap once no clock is current.
 */
package com.alvirex.miotclock.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.activity.ClockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.clock.ble.ClockBleManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TempTabFragmentTest {
    @After
    public void tearDown() {
        ClockFixture.dropCommands();
    }

    @Test
    public void showsTemperatureInTheChosenUnitAndMarksOutOfRange() {
        DeviceModel clock = ClockFixture.selectClock();
        // 250 tenths, set before the screen is built, gives 25.0°C.
        clock.temperature = 250;
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity activity = screen.get();
        activity.findViewById(R.id.rl_tab_temp).performClick();
        // Idling commits the tab switch, so the fragments are looked up after it.
        shadowOf(Looper.getMainLooper()).idle();
        // one tab at a time: the clock tab is hidden behind the temperature tab
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(ClockTabFragment.class.getSimpleName()).isHidden());
        TextView text = activity.findViewById(R.id.tv_clock_temperature);
        assertEquals("25.0°C", text.getText().toString());

        activity.findViewById(R.id.tv_clock_temp_f).performClick();
        // 25.0 × 9 / 5 + 32 = 77.0.
        assertEquals("77.0°F", text.getText().toString());

        // the manager reports a changed clock to the tab as a PairConsumer
        TempTabFragment tab = (TempTabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TempTabFragment.class.getSimpleName());
        clock.temperature = 501;
        // Both arguments are the same model, since the test only needs the new temperature read
        // back.
        tab.accept(clock, clock);
        // 501 tenths is past the top of the range; -1, below it, gives LL next.
        assertEquals("HH", text.getText().toString());
        clock.temperature = -1;
        tab.accept(clock, clock);
        assertEquals("LL", text.getText().toString());

        // with no current clock a unit tap does nothing
        ClockBleManager.getInstance().selectDevice(null);
        tab.accept(clock, clock);
        activity.findViewById(R.id.tv_clock_temp_c).performClick();
        assertEquals("LL", text.getText().toString());
        // leaving stops the tab polling
        screen.destroy();
    }
}
