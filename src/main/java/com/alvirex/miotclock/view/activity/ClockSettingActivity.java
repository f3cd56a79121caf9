/*
 * Inflates the clock setting layout and looks up its back button, AM/PM selector, hour and minute
 * wheels and save button.
 */
package com.alvirex.miotclock.view.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.view.widget.WheelView;

public class ClockSettingActivity extends AppCompatActivity {
    /**
     * Each lookup casts to the widget type the layout is expected to contain, so a mismatched id
     * type fails with ClassCastException.
     */
    private void initViews(){
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.ll_back);
        LinearLayout mAlarmAmPm = (LinearLayout) findViewById(R.id.ll_alarm_ampm);
        TextView mAmTextView = (TextView) findViewById(R.id.tv_alarm_am);
        TextView mPmTextView = (TextView) findViewById(R.id.tv_alarm_pm);

        WheelView mAlarmHour = (WheelView) findViewById(R.id.wv_hour);

        WheelView mAlarmMin = (WheelView) findViewById(R.id.wv_min);
        Button mSaveBtn = (Button)findViewById(R.id.bt_save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must follow setContentView, because findViewById finds nothing before a layout
        // is set.
        setContentView(R.layout.activity_clock_setting2);
        initViews();
    }
}
