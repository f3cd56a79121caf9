package com.alvirex.miotclock.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.AlarmModel;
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
public class AlarmList2K03FragmentTest {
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
        ClockFixture.dropCommands();
    }

    @Test
    public void threeAlarmsShowRowsAndTheAddRowFourHideIt() {
        DeviceModel clock = ClockFixture.selectClock();
        for (int i = 0; i < 3; i++) clock.alarmList.add(alarm(i));
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity activity = screen.get();
        activity.findViewById(R.id.rl_tab_alarm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_list);
        View addRow = activity.findViewById(R.id.ll_add);
        assertEquals(3, list.getChildCount());
        assertEquals(View.VISIBLE, addRow.getVisibility());

        // the manager hands a changed alarm list to the tab as a PairConsumer
        clock.alarmList.add(alarm(3));
        AlarmList2K03Fragment tab = (AlarmList2K03Fragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AlarmList2K03Fragment.class.getSimpleName());
        tab.accept(clock.alarmList, clock.alarmList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, addRow.getVisibility());
        // leaving stops the tab polling
        screen.destroy();
    }
}
