/*
 * Robolectric tests that open the alarm-setting screen for a new alarm, work its controls with
 * clicks, wheel positions and a seek-bar drag, and check the seven code and value bytes the
 * selected clock is sent. openNewAlarm selects a clock through ClockFixture before the screen is
 * built, and the teardown drops the commands still queued so that none completes inside the next
 * test.
 */
package com.alvirex.miotclock.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.adv.diff.CmdStat;
import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.view.activity.AlarmSettingActivity;
import com.alvirex.miotclock.view.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmSetting2K03FragmentTest {
    @After
    public void tearDown() {
        ClockFixture.dropCommands();
    }

    /** A new alarm as the alarm list hands it over in 24-hour mode, in the setting screen. */
    private static AlarmSettingActivity openNewAlarm() {
        // The fixture runs before the build, so the database and a current clock exist when the
        // screen starts.
        ClockFixture.selectClock();
        AlarmModel alarm = new AlarmModel();
        alarm.code = -1;
        alarm.index = 1;
        alarm.alarmTime1 = "08:00";
        alarm.alarmTime2 = "08:00";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmSettingActivity.class)
                .putExtra("alarmModel", alarm);
        return Robolectric.buildActivity(AlarmSettingActivity.class, intent).setup().get();
    }

    @Test
    public void savesDisplayAlarmWithRepeatDaysAndChosenTime() {
        AlarmSettingActivity activity = openNewAlarm();
        // The bar is never dragged for this type, and the last expected byte, 50, is what it
        // sends.
        activity.findViewById(R.id.rb_display_brightness).performClick();
        activity.findViewById(R.id.cb_week_1).performClick();
        activity.findViewById(R.id.cb_week_2).performClick();
        // a tap on a day's row ticks its box as well
        activity.findViewById(R.id.ll_week_3).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_week_3)).isChecked());
        // After this tap the hour and minute wheels take items 7 and 30, the 07:30 in the expected
        // bytes.
        activity.findViewById(R.id.tv_time1).performClick();
        ((WheelView) activity.findViewById(R.id.wv_hour)).setCurrentItem(7);
        ((WheelView) activity.findViewById(R.id.wv_min)).setCurrentItem(30);
        // Two saves in turn: bt_save on the time choice, then tv_alarm_setting_save on the whole
        // alarm, after which the last command is read.
        activity.findViewById(R.id.bt_save).performClick();
        activity.findViewById(R.id.tv_alarm_setting_save).performClick();

        // type 1 with slot 1 on and 07:30 = 450 min, code 0 with 08:00 = 480 min,
        // repeat 0000111 = 7, brightness 50
        byte[] expected = {(byte) CmdStat.SendAlarmSetting.nCode,
                0x19, (byte) 0xC2, 0x01, (byte) 0xE0, 0x07, 50};
        // 450 = 0x1C2 and 480 = 0x1E0: their low bytes are 0xC2 and 0xE0, and their top bit is the
        // low bit of the byte before each, 0x19 and 0x01.
        assertArrayEquals(expected, ClockFixture.lastCommand());
    }

    @Test
    public void illuminationAlarmSendsTheDraggedBrightness() {
        AlarmSettingActivity activity = openNewAlarm();
        activity.findViewById(R.id.rb_Illumination_brightness).performClick();
        // The brightness row must be visible so the bar is laid out and dragTo can place the
        // finger on its track.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_brightness).getVisibility());
        // progress 70 of 0..90 is brightness 80
        ClockFixture.dragTo(activity.findViewById(R.id.sb_brightness), 70);
        activity.findViewById(R.id.tv_alarm_setting_save).performClick();

        // Index 6 is the last of the seven bytes, the brightness.
        assertEquals(80, ClockFixture.lastCommand()[6]);
    }
}
