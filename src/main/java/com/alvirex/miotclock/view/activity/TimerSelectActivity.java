/*
 * Opens the timer-selection fragment for the DeviceModel passed as the "deviceModel" extra.
 */
package com.alvirex.miotclock.view.activity;

import android.content.Intent;

import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.base.AppActivity;
import com.alvirex.miotclock.view.base.BaseFragment;
import com.alvirex.miotclock.view.fragment.TimerSelectFragment;

public class TimerSelectActivity extends AppActivity {
    private DeviceModel deviceModel;

    /**
     * deviceModel is null here unless handleIntent has already read the extra.
     */
    @Override
    protected BaseFragment createDefaultFragment() {
        return TimerSelectFragment.newInstance("Timer Select Time" , deviceModel);
    }

    @Override
    protected void handleIntent(Intent intent) {
        deviceModel = (DeviceModel)intent.getSerializableExtra("deviceModel");
    }
}
