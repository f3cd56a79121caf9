/*
 * Lets the user pick a timer time for one clock device and save it back to that device. The device
 * model arrives as a fragment argument. initView builds lists of two-digit values, parses the
 * model's HH:MM:SS timer string into three value wheels and fills three one-word label wheels; the
 * hour wheel and its label are hidden. Save writes the wheels' positions back into the model,
 * stores the model, sends it over BLE and closes the screen, while cancel closes the screen
 * without any change.
 */
package com.alvirex.miotclock.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.base.BaseFragment;
import com.alvirex.miotclock.view.widget.WheelView;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;
import wheel.OnWheelScrollListener;

import java.util.ArrayList;

import app.clock.ble.ClockBleManager;

import util.AppLog;

import store.DeviceStore;

public class TimerSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "deviceModel" argument and edited in place on save; the wheel setup in
     * initView needs it to be non-null.
     */
    private DeviceModel timerModel;

    private WheelView timerHourWheel;

    private WheelView timerMinuteWheel;

    private WheelView timerSecondWheel;

    private WheelView hourLabelWheel;

    private WheelView minuteLabelWheel;

    private WheelView secondLabelWheel;

    private TextView cancelText;

    private TextView saveText;

    private ArrayWheelAdapter hourLabelAdapter;

    private ArrayWheelAdapter minuteLabelAdapter;

    private ArrayWheelAdapter secondLabelAdapter;

    private ArrayWheelAdapter hourAdapter;

    private ArrayWheelAdapter minuteAdapter;

    private ArrayWheelAdapter secondAdapter;

    /**
     * Each list holds zero-padded strings whose index equals their value ("07" sits at index 7).
     * This lets the wheel setup find a value with indexOf and lets save use each wheel's current
     * index as the number itself.
     */
    private ArrayList<String> hourItems;

    private ArrayList<String> minuteItems;

    private ArrayList<String> secondItems;

    public static TimerSelectFragment newInstance(String tag, DeviceModel model) {
        TimerSelectFragment fragment = new TimerSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", tag);
        // initView reads the model back under this key.
        bundle.putSerializable("deviceModel", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupHourWheel(int currentHour) {
        // indexOf returns -1 for a value not in the list, such as 24 for hours or 60 for seconds,
        // and that -1 is passed on as both the adapter's and the wheel's current index.
        int hourCurrent = hourItems.indexOf(String.format("%02d", currentHour));

        hourAdapter = new ArrayWheelAdapter<>(context, hourItems.toArray(),
                hourCurrent);
        timerHourWheel.setViewAdapter(hourAdapter);
        timerHourWheel.setCyclic(false);
        timerHourWheel.setCurrentItem(hourCurrent);
        // Each adapter is built for one current index, so every change builds a new adapter for
        // the new index, attaches it and moves the wheel there with animation.
        timerHourWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hourAdapter = new ArrayWheelAdapter<>(context, hourItems.toArray(),
                        newValue);
                timerHourWheel.setViewAdapter(hourAdapter);
                timerHourWheel.setCurrentItem(newValue, true);
            }
        });

        timerHourWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });
    }

    private void setupMinuteWheel(int currentMinute) {
        // Same lookup as the hour wheel, over 00 to 99, so -1 comes only from values outside that
        // range.
        int minuteCurrent = minuteItems.indexOf(String.format("%02d", currentMinute));

        minuteAdapter = new ArrayWheelAdapter<>(context, minuteItems.toArray(),
                minuteCurrent);
        timerMinuteWheel.setViewAdapter(minuteAdapter);
        timerMinuteWheel.setCyclic(false);
        timerMinuteWheel.setCurrentItem(minuteCurrent);
        timerMinuteWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minuteAdapter = new ArrayWheelAdapter<>(context, minuteItems.toArray(),
                        newValue);
                timerMinuteWheel.setViewAdapter(minuteAdapter);
                timerMinuteWheel.setCurrentItem(newValue, true);
            }
        });

        timerMinuteWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });
    }

    private void setupSecondWheel(int currentSecond) {
        // Seconds run from 00 to 59; a value of 60 or more gives -1.
        int secondCurrent = secondItems.indexOf(String.format("%02d", currentSecond));

        secondAdapter = new ArrayWheelAdapter<>(context, secondItems.toArray(), secondCurrent);
        timerSecondWheel.setViewAdapter(secondAdapter);
        timerSecondWheel.setCyclic(false);
        timerSecondWheel.setCurrentItem(secondCurrent);
        timerSecondWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                secondAdapter = new ArrayWheelAdapter<>(context, secondItems.toArray(),
                        newValue);
                timerSecondWheel.setViewAdapter(secondAdapter);
                timerSecondWheel.setCurrentItem(newValue, true);
            }
        });

        timerSecondWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });
    }


    /**
     * Each setup searches the item lists, so this must run only after initView has built them.
     */
    private void setupTimeWheels(int currentHour, int currentMinute, int currentSecond) {
        setupHourWheel(currentHour);
        setupMinuteWheel(currentMinute);
        setupSecondWheel(currentSecond);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_timer_select;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            timerModel = (DeviceModel) getArguments().getSerializable("deviceModel");
        }
        adjustStatusBarLayout(view);

        // cancel
        cancelText = view.findViewById(R.id.tv_timer_time_cancel);
        cancelText.setOnClickListener(this);
        view.findViewById(R.id.ll_timer_time_cancel).setOnClickListener(this);

        // save
        saveText = view.findViewById(R.id.tv_timer_time_save);
        saveText.setOnClickListener(this);

        hourItems = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourItems.add(String.format("%02d", i));
        }
        minuteItems = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            minuteItems.add(String.format("%02d", i));
        }
        secondItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            secondItems.add(String.format("%02d", i));
        }

        // Depends on the item lists built just above and on timerModel read from the arguments.
        setupTimerWheels(view);
        setupLabelWheels(view);
    }

    void setupTimerWheels(View view) {
        timerHourWheel = view.findViewById(R.id.wv_1);
        // The hour wheel is hidden but is still set up with the parsed hour, so save writes that
        // hour back unchanged.
        timerHourWheel.setVisibility(View.GONE);
        timerMinuteWheel = view.findViewById(R.id.wv_2);
        timerSecondWheel = view.findViewById(R.id.wv_3);

        // Example: "00:05:30" splits into three parts and sets minute index 5 and second index 30.
        // A string that does not split into exactly three parts leaves all three value wheels
        // without adapters, and a non-numeric part makes Integer.parseInt throw
        // NumberFormatException.
        String timerInfo = timerModel.getTimerInfo();
        String[] times = timerInfo.split(":");
        if (times != null && times.length == 3) {
            int hour = Integer.parseInt(times[0]);
            int minute = Integer.parseInt(times[1]);
            int second = Integer.parseInt(times[2]);
            setupTimeWheels(hour, minute, second);
        }
    }

    void setupLabelWheels(View view) {
        hourLabelWheel = view.findViewById(R.id.wv_1_hour);
        // Hidden to match the hidden hour value wheel; each label wheel shows a single fixed word
        // at index 0.
        hourLabelWheel.setVisibility(View.GONE);
        minuteLabelWheel = view.findViewById(R.id.wv_2_min);
        secondLabelWheel = view.findViewById(R.id.wv_3_second);
        hourLabelAdapter = new ArrayWheelAdapter<>(context,
                new String[]{"hours"}, 0);
        hourLabelWheel.setViewAdapter(hourLabelAdapter);
        hourLabelWheel.setCyclic(false);
        hourLabelWheel.setCurrentItem(0);

        minuteLabelAdapter = new ArrayWheelAdapter<>(context,
                new String[]{"min"}, 0);
        minuteLabelWheel.setViewAdapter(minuteLabelAdapter);
        minuteLabelWheel.setCyclic(false);
        minuteLabelWheel.setCurrentItem(0);

        secondLabelAdapter = new ArrayWheelAdapter<>(context,
                new String[]{"sec"}, 0);
        secondLabelWheel.setViewAdapter(secondLabelAdapter);
        secondLabelWheel.setCyclic(false);
        secondLabelWheel.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_timer_time_save:
                // Each wheel's current index is its value, so hour 0, minute index 5 and second
                // index 30 are saved as "00:05:30".
                timerModel.setTimerInfo(
                        String.format("%02d:%02d:%02d",
                                timerHourWheel.getCurrentItem(),
                                timerMinuteWheel.getCurrentItem(),
                                timerSecondWheel.getCurrentItem())
                );

                AppLog.d("", "time select local model:" + timerModel.toString());

                // The edited model is made the manager's selected device and stored before it is
                // sent. setTimerTime gets a null callback, so the screen closes without waiting
                // for or checking the result.
                ClockBleManager.getInstance().selectDevice(timerModel);

                DeviceStore.getInstance().saveDevice(timerModel);

                ClockBleManager.getInstance().setTimerTime(timerModel, null);
                // falls through: saving also closes the screen
            case R.id.tv_timer_time_cancel:
            case R.id.ll_timer_time_cancel:
                getBaseActivity().finish();
                break;
        }
    }
}
