/*
 * Opens the alarm editing fragment for the AlarmModel passed in the "alarmModel" extra.
 */
package com.alvirex.miotclock.view.activity;

import android.content.Intent;

import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.view.base.AppActivity;
import com.alvirex.miotclock.view.base.BaseFragment;
import com.alvirex.miotclock.view.fragment.AlarmSetting2K03Fragment;

public class AlarmSettingActivity extends AppActivity {
    private AlarmModel alarmModel;

    /**
     * If handleIntent has not run yet, alarmModel is null here and the fragment receives null.
     */
    @Override
    protected BaseFragment createDefaultFragment() {
        return AlarmSetting2K03Fragment.newInstance("Alarm Edit2K03",alarmModel);
    }

    @Override
    protected void handleIntent(Intent intent) {
        alarmModel = (AlarmModel)intent.getSerializableExtra("alarmModel");
    }
}
