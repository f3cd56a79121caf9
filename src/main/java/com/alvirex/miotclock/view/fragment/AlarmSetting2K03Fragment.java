/*
 * Edits one schedule entry of the connected clock and sends it over BLE. initView reads the tag
 * and AlarmModel from the arguments, pauses ClockBleManager, binds the views and draws the entry
 * through updateAlarmType. After that, clicks and check changes edit model1, week[] and the time
 * picker in place. showAlarmTime opens the picker panel for slot 1 or 2, and bt_save writes its
 * result back into model1. The save button encodes week[] into the repeat string, gives a new
 * entry a free code 0..3 and calls sendAlarm; delete calls deleteAlarm, and every path that
 * finishes the activity clears the pause flag first.
 */
package com.alvirex.miotclock.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bigkoo.alertview.YAlertDialog;
import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.MainActivity;
import com.alvirex.miotclock.view.base.BaseFragment;
import com.alvirex.miotclock.view.widget.WheelView;

import wheel.ArrayWheelAdapter;
import wheel.OnWheelChangedListener;
import wheel.OnWheelScrollListener;

import app.clock.ble.ClockBleManager;

import callback.BleCallback;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.AppLog;

/**
 * 闹钟设置页面
 */
public class AlarmSetting2K03Fragment extends BaseFragment implements View.OnClickListener , CompoundButton.OnCheckedChangeListener{

    /**
     * Old day buttons. updateWeekState still sets their background, so all seven must be found in
     * the layout.
     */
    @Deprecated
    private Button[] weekButtons = new Button[7];
    /**
     * Tappable day rows; each tap flips the matching week[] entry in onClick. They only get
     * listeners when the stored repeat string has seven characters.
     */
    @Deprecated
    private LinearLayout[] weekLayouts = new LinearLayout[7];
    /**
     * Day checkboxes. A change copies straight into week[] in onCheckedChanged, and
     * updateWeekState keeps them in step when a row is tapped.
     */
    private CheckBox[] weekCheckBoxes = new CheckBox[7];

    /**
     * Toggle images for the two time slots. The on/off drawable is always set together with, or
     * from, model1's alarmStat1/alarmStat2, so the picture mirrors the model.
     */
    private ImageButton alarmSwitch1;
    private ImageButton alarmSwitch2;

    private TextView titleView;
    private TextView titleLabel1;
    private TextView time1View;
    private TextView apm1View;
    private TextView time2View;
    private TextView apm2View;

    private RadioButton displayBrightnessRadio;
    private RadioButton alarmClockRadio;
    private RadioButton illuminationRadio;
    private RadioButton lightingColorRadio;

    private SeekBar brightnessSeekBar;
    private ImageView iconView;
    private LinearLayout brightnessLayout;

    private LinearLayout colorLayout;
    /**
     * Eight swatches. Position i stands for data value i in the lighting-colour type, and
     * colorResIds and colorBigResIds below use the same index; the larger drawable marks the
     * selected one.
     */
    private ImageView[] colorViews = new ImageView[8];
    private LinearLayout time2Layout;
    private int[] colorResIds = {R.drawable.white, R.drawable.red, R.drawable.yellow, R.drawable.green,
            R.drawable.indigo, R.drawable.blue, R.drawable.purple, R.drawable.colorful};
    private int[] colorBigResIds = {R.drawable.white_bigger, R.drawable.red_bigger, R.drawable.yellow_bigger, R.drawable.green_bigger,
            R.drawable.indigo_bigger, R.drawable.blue_bigger, R.drawable.purple_bigger, R.drawable.colorful_bigger};

    /**
     * Copied from the device model in initView. It decides the hour labels (0..23 or 1..12),
     * whether the AM/PM bar shows and whether a saved time carries a ';' suffix.
     */
    private boolean is24Hour;
    private DeviceModel model;
    private String tag = AlarmSetting2K03Fragment.class.getSimpleName();
    /**
     * The entry being edited. Every control writes into it directly, and nothing reaches the clock
     * until the save button passes it to sendAlarm. initView replaces it with the argument copy
     * when arguments exist.
     */
    private AlarmModel model1 = new AlarmModel();

    /**
     * Time-picker panel. showAlarmTime shows it, and ll_back or bt_save hides it.
     */
    LinearLayout llClockSetting;
    LinearLayout llBack;
    LinearLayout llAmpm;
    TextView tvAM;
    TextView tvPM;

    WheelView wvHour;
    WheelView wvMin;
    Button btSave;

    /**
     * Labels for the wheels, built in initWheelValues. Hours are unpadded ("7") and minutes
     * two-digit ("07"), and the lookups in setupHourWheel and setupMinuteWheel must match that
     * form.
     */
    private ArrayList<String> hourValues;
    private ArrayList<String> minuteValues;

    private ArrayWheelAdapter hourAdapter;
    private ArrayWheelAdapter minuteAdapter;

    /**
     * Both values travel as Serializable arguments under the keys "tag" and "alarmModel", the same
     * keys initView reads back.
     */
    public static AlarmSetting2K03Fragment newInstance(String tag, AlarmModel model) {
        AlarmSetting2K03Fragment fragment = new AlarmSetting2K03Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", tag);
        bundle.putSerializable("alarmModel", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Repeat days in save order: week[i] pairs with character 6 - i of the repeat string, so
     * week[0] is the last character. Both the checkboxes and the day rows write here.
     */
    private boolean[] week = new boolean[7];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_alarm_setting;
    }

    /**
     * Registers the listener that closes the page on a 2201 state event; onDestroy removes it.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug("", "onStart " + tag);
        ClockBleManager.getInstance().addPropertyChangeListener(propertyListener);
    }
    /**
     * Mirrors model1's type: 0 is the alarm layout, 1 and 2 the brightness layouts, 3 the colour
     * layout. It decides how the seek bar maps to data and guards the radio handlers in
     * onCheckedChanged.
     */
    int alarmType = 0;
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Pauses the BLE manager for as long as the page is open. Every path that finishes the
        // activity sets it back to false first.
        ClockBleManager.getInstance().setPaused(true);
        // Without arguments, the default tag and a fresh AlarmModel are kept.
        if (getArguments() != null) {
            tag = (String) getArguments().getSerializable("tag");
            model1 = (AlarmModel) getArguments().getSerializable("alarmModel");
        }
        AppLog.debug("", "initView " + tag);
        AppLog.debug("Schedule","model: "+ model1.toString());
        adjustStatusBarLayout(rootView);
        rootView.findViewById(R.id.tv_alarm_setting_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_alarm_setting_save).setOnClickListener(this);
        time2Layout = rootView.findViewById(R.id.ll_time2);
        
        titleView = rootView.findViewById(R.id.tv_alarm_setting_title);
        titleLabel1 = rootView.findViewById(R.id.tv_title1);
        time1View = rootView.findViewById(R.id.tv_time1);
        apm1View = rootView.findViewById(R.id.tv_apm1);
        time2View = rootView.findViewById(R.id.tv_time2);
        apm2View = rootView.findViewById(R.id.tv_apm2);

        time1View.setOnClickListener(this);
        apm1View.setOnClickListener(this);
        time2View.setOnClickListener(this);
        apm2View.setOnClickListener(this);

        displayBrightnessRadio = rootView.findViewById(R.id.rb_display_brightness);
        alarmClockRadio = rootView.findViewById(R.id.rb_Alarm_clock);
        illuminationRadio = rootView.findViewById(R.id.rb_Illumination_brightness);
        lightingColorRadio = rootView.findViewById(R.id.rb_Lighting_color);

        displayBrightnessRadio.setOnCheckedChangeListener(this);
        alarmClockRadio.setOnCheckedChangeListener(this);
        illuminationRadio.setOnCheckedChangeListener(this);
        lightingColorRadio.setOnCheckedChangeListener(this);

        brightnessSeekBar = rootView.findViewById(R.id.sb_brightness);
        brightnessLayout = rootView.findViewById(R.id.ll_brightness);

        // Only the end of a drag writes to model1, and the offsets undo the ones updateAlarmType
        // used to place the thumb. Type 1 maps progress 0..98 to data 1..99 and type 2 maps 0..90
        // to 10..100; progress 40 saves 41 in type 1 and 50 in type 2. Other types leave data
        // alone.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	@Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        	
        	@Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        	
        	@Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                switch(alarmType) {
                    case 1:
                    	model1.setData(brightnessSeekBar.getProgress() + 1);
                    	break;
                    case 2:
                    	model1.setData(brightnessSeekBar.getProgress() + 10);
                    	break;
                    default:
                    	break;
                }
            }
        });

        colorLayout = rootView.findViewById(R.id.ll_color);

        colorViews[0] = rootView.findViewById(R.id.iv_white);
        colorViews[1] = rootView.findViewById(R.id.iv_red);
        colorViews[2] = rootView.findViewById(R.id.iv_yellow);
        colorViews[3] = rootView.findViewById(R.id.iv_green);
        colorViews[4] = rootView.findViewById(R.id.iv_purple);
        colorViews[5] = rootView.findViewById(R.id.iv_blue);
        colorViews[6] = rootView.findViewById(R.id.iv_pink);
        colorViews[7] = rootView.findViewById(R.id.iv_colorful);

        colorViews[0].setOnClickListener(this);
        colorViews[1].setOnClickListener(this);
        colorViews[2].setOnClickListener(this);
        colorViews[3].setOnClickListener(this);
        colorViews[4].setOnClickListener(this);
        colorViews[5].setOnClickListener(this);
        colorViews[6].setOnClickListener(this);
        colorViews[7].setOnClickListener(this);

        iconView = rootView.findViewById(R.id.iv_icon);
        
        alarmSwitch1 = rootView.findViewById(R.id.ibt_time1);
        alarmSwitch2 = rootView.findViewById(R.id.ibt_time2);
        alarmSwitch1.setOnClickListener(this);
        alarmSwitch2.setOnClickListener(this);
        
        llClockSetting = rootView.findViewById(R.id.ll_clock_setting);
        llAmpm = rootView.findViewById(R.id.ll_alarm_ampm);
        llBack = rootView.findViewById(R.id.ll_back);

        tvAM = rootView.findViewById(R.id.tv_alarm_am);
        tvPM = rootView.findViewById(R.id.tv_alarm_pm);

        wvHour = rootView.findViewById(R.id.wv_hour);
        wvMin = rootView.findViewById(R.id.wv_min);
        btSave = rootView.findViewById(R.id.bt_save);

        llClockSetting.setOnClickListener(this);
        llAmpm.setOnClickListener(this);
        llBack.setOnClickListener(this);
        tvAM.setOnClickListener(this);
        tvPM.setOnClickListener(this);
        btSave.setOnClickListener(this);

        Button button = rootView.findViewById(R.id.btn_alarm_setting_del);
        button.setOnClickListener(this);

        // A negative code marks an entry not yet stored on the clock, so there is nothing to
        // delete and the button is hidden. The save path gives such an entry a code.
        if (model1.code < 0) {
            button.setVisibility(View.GONE);
        }
        weekButtons[0] = rootView.findViewById(R.id.btn_week_1);
        weekButtons[1] = rootView.findViewById(R.id.btn_week_2);
        weekButtons[2] = rootView.findViewById(R.id.btn_week_3);
        weekButtons[3] = rootView.findViewById(R.id.btn_week_4);
        weekButtons[4] = rootView.findViewById(R.id.btn_week_5);
        weekButtons[5] = rootView.findViewById(R.id.btn_week_6);
        weekButtons[6] = rootView.findViewById(R.id.btn_week_7);

        weekLayouts[0] = rootView.findViewById(R.id.ll_week_1);
        weekLayouts[1] = rootView.findViewById(R.id.ll_week_2);
        weekLayouts[2] = rootView.findViewById(R.id.ll_week_3);
        weekLayouts[3] = rootView.findViewById(R.id.ll_week_4);
        weekLayouts[4] = rootView.findViewById(R.id.ll_week_5);
        weekLayouts[5] = rootView.findViewById(R.id.ll_week_6);
        weekLayouts[6] = rootView.findViewById(R.id.ll_week_7);

        weekCheckBoxes[0] = rootView.findViewById(R.id.cb_week_1);
        weekCheckBoxes[1] = rootView.findViewById(R.id.cb_week_2);
        weekCheckBoxes[2] = rootView.findViewById(R.id.cb_week_3);
        weekCheckBoxes[3] = rootView.findViewById(R.id.cb_week_4);
        weekCheckBoxes[4] = rootView.findViewById(R.id.cb_week_5);
        weekCheckBoxes[5] = rootView.findViewById(R.id.cb_week_6);
        weekCheckBoxes[6] = rootView.findViewById(R.id.cb_week_7);
        // Reads the 12/24-hour choice from the connected device's model, so getCurrentModel must
        // return non-null here.
        model = ClockBleManager.getInstance().getCurrentModel();
        is24Hour = model.is24HourMode;

        String repeat = model1.alarmRepeat;
        AppLog.debug(tag, model1.alarmRepeat);
        // Only a seven-character string is decoded. Otherwise week[] stays all false and the day
        // rows and checkboxes get no listeners, so a later save writes "0000000".
        if (repeat.length() != 7) {
            AppLog.debug(tag, "repeat length is invalid.");
        } else {
            for (int i = 0; i < 7; i++) {
                if (i < repeat.length()) {
                    // Reversed read: for "0000011", characters 6 and 5 set week[0] and week[1],
                    // and the rest stay false.
                    week[i] = repeat.charAt(6 - i) == '1';
                }
                weekLayouts[i].setOnClickListener(this);
                updateWeekState(i);

                // updateWeekState ran before this listener was attached, so its setChecked could
                // not call back. The setChecked after attaching then finds the box already in that
                // state.
                weekCheckBoxes[i].setOnCheckedChangeListener(this);
                weekCheckBoxes[i].setChecked(week[i]);
            }
        }

        // alarmType must be set before updateAlarmType. Checking the saved type's radio calls
        // onCheckedChanged, which finds alarmType already equal and keeps the stored data instead
        // of resetting it to 50 or 0.
        alarmType = model1.getType();
        updateAlarmType(alarmType);

        // Only the label lists are built here; the wheels get their adapters when showAlarmTime
        // opens the picker.
        initWheelValues(rootView);
    }

    /**
     * Which time row the picker edits, 1 or 2. showAlarmTime sets it and bt_save reads it.
     */
    int currentSlot = 1;
    /**
     * 0 for AM and 1 for PM in the picker; bt_save appends the matching suffix in 12-hour mode.
     */
    int pmFlag = 0;

    /**
     * In 12-hour mode the list runs 1..12, so list index + 1 is the hour. In 24-hour mode it runs
     * 0..23, so the index equals the hour. bt_save relies on this when it turns wheel positions
     * back into text.
     */
    void initWheelValues(View rootView) {
        hourValues = new ArrayList<>();

        if (is24Hour) {
            for (int i = 0; i < 24; i++) {
                hourValues.add(String.valueOf(i));
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                hourValues.add(String.valueOf(i));
            }
        }

        minuteValues = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteValues.add(String.format("%02d", i));
        }
    }

    /**
     * Stores the choice in pmFlag, which bt_save reads. 0 highlights AM and any other value
     * highlights PM.
     */
    private void updateAmPm(int apmFlag) {
        pmFlag = apmFlag;
        if (apmFlag == 0) {
            tvAM.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            tvPM.setTextColor(ContextCompat.getColor(context, R.color.text_gray_c8));

            tvAM.setBackgroundResource(R.drawable.left_selected);
            tvPM.setBackgroundResource(R.drawable.right);
        } else {
            tvAM.setTextColor(ContextCompat.getColor(context, R.color.text_gray_c8));
            tvPM.setTextColor(ContextCompat.getColor(context, R.color.text_color));

            tvAM.setBackgroundResource(R.drawable.left);
            tvPM.setBackgroundResource(R.drawable.right_selected);
        }
    }

    /**
     * Finds the wheel row by exact label text, so value must lie in the list's range; hour 7 in
     * 12-hour mode is label "7" at index 6. The adapter also receives the selected index, and each
     * change rebuilds it around the new index before moving the wheel there.
     */
    private void setupHourWheel(int value) {

        int index = hourValues.indexOf((value+""));

        hourAdapter = new ArrayWheelAdapter(context, hourValues.toArray(), index);
        wvHour.setViewAdapter(hourAdapter);
        wvHour.setCyclic(false);
        wvHour.setCurrentItem(index);

        wvHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hourAdapter = new ArrayWheelAdapter(context, hourValues.toArray(), newValue);
                wvHour.setViewAdapter(hourAdapter);
                wvHour.setCurrentItem(newValue, true);
            }
        });

        wvHour.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
    }

    /**
     * Minute labels are zero-padded, so the lookup formats the value the same way: 5 becomes "05"
     * at index 5. Each change rebuilds the adapter around the new index, as the hour wheel does.
     */
    private void setupMinuteWheel(int value) {

        int index = minuteValues.indexOf(String.format("%02d", value));

        minuteAdapter = new ArrayWheelAdapter(context, minuteValues.toArray(), index);
        wvMin.setViewAdapter(minuteAdapter);
        wvMin.setCyclic(false);
        wvMin.setCurrentItem(index);

        wvMin.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minuteAdapter = new ArrayWheelAdapter(context, minuteValues.toArray(), newValue);
                wvMin.setViewAdapter(minuteAdapter);
                wvMin.setCurrentItem(newValue, true);
            }
        });

        wvMin.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
    }

    /**
     * In 24-hour mode the AM/PM bar is INVISIBLE, not GONE, so it keeps its space in the layout,
     * and apm is ignored.
     */
    private void setupTimeWheels(int hour, int minute, int apm) {

        setupHourWheel(hour);
        setupMinuteWheel(minute);

        if (!is24Hour) {
            llAmpm.setVisibility(View.VISIBLE);
            updateAmPm(apm);
        } else {
            llAmpm.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Parses the slot's stored text "HH:MM" with an optional ";suffix". In 12-hour mode PM is
     * chosen only when the suffix equals the localized PM string, and hours fold into 1..12: 13
     * becomes 1 and 0 becomes 12. In 24-hour mode the previous pmFlag is passed on unused.
     */
    private void showAlarmTime(int slot) {
                currentSlot = slot;
                String alarmTime = slot==1? model1.getAlarmTime1() : model1.getAlarmTime2();
                String [] time;
                time= alarmTime.split(";");
                String [] time1 = time[0].split(":");
                int hour =  Integer.parseInt(time1[0]);
                int min = Integer.parseInt(time1[1]);
                if(!is24Hour){
                    // For "07:30;" followed by the PM string, this gives flag 1, and the wheels
                    // land on "7" and "30".
                    int apmFlag = time.length > 1 && time[1].equals(getString(R.string.PM)) ? 1 : 0;
                    pmFlag = apmFlag;
                    if (hour > 12) {
                        hour = hour - 12;
                    }else if (hour == 0){
                        hour = 12;
                    }
                    setupTimeWheels(hour, min, apmFlag);

                }else{
                    setupTimeWheels(hour, min, pmFlag);
                }
                llClockSetting.setVisibility(View.VISIBLE);

    }

    @Deprecated
    private void updateWeekState(int day) {
        // Refreshes the old day button and the checkbox. week[] is what save writes; the checkbox
        // already agrees with it, so its listener changes nothing.
        boolean enable = week[day];
        weekButtons[day].setBackgroundResource(enable ? R.drawable.xuanzhong : R.drawable.weixuan);
        weekCheckBoxes[day].setChecked(enable);
    }



    /**
     * Redraws the page for a type and writes the type into model1. It reads model1's data and
     * times without changing them, so callers set data first; a type outside 0..3 only updates the
     * model. Setting the radios here calls back into onCheckedChanged, which explains why that
     * does not loop.
     */
    void updateAlarmType(int type) {

        model1.setType(type);

        switch(type) {
            case 0:	//闹钟
                titleView.setText(context.getString(R.string.Alarm_clock));
                alarmClockRadio.setChecked(true);
                displayBrightnessRadio.setChecked(false);
                illuminationRadio.setChecked(false);
                lightingColorRadio.setChecked(false);
                titleLabel1.setText(context.getString(R.string.Alarm_time));
                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                iconView.setBackgroundResource(R.drawable.icon_alarm);
                // The alarm layout uses slot 1 only. The second row is hidden, but its time and
                // switch stay in model1 unchanged.
                time2Layout.setVisibility(View.GONE);

                // The stored time is split at ';'. The part before goes to the time label and the
                // suffix, if any, to the AM/PM label.
                time1View.setText(model1.getAlarmTime1().split(";")[0]);
                apm1View.setText(model1.getAlarmTime1().split(";").length > 1 ? model1.getAlarmTime1().split(";")[1] : "");
                // 显示开关状态
                if (model1.isAlarmStat1()) {
                    alarmSwitch1.setBackgroundResource(R.drawable.on);
                } else {
                    alarmSwitch1.setBackgroundResource(R.drawable.off);
                }
                break;
            case 1:	//亮屏时间
                titleView.setText(context.getString(R.string.Display_brightness));

                titleLabel1.setText(context.getString(R.string.Starting_time));

                alarmClockRadio.setChecked(false);
                displayBrightnessRadio.setChecked(true);
                illuminationRadio.setChecked(false);
                lightingColorRadio.setChecked(false);

                brightnessLayout.setVisibility(View.VISIBLE);
                // Range 0..98 plus offset 1 gives data 1..99; data 50 sets progress 49.
                brightnessSeekBar.setMax(98);
                brightnessSeekBar.setProgress(model1.getData() - 1);
                colorLayout.setVisibility(View.GONE);
                iconView.setBackgroundResource(R.drawable.light);
                time2Layout.setVisibility(View.VISIBLE);

                time1View.setText(model1.getAlarmTime1().split(";")[0]);
                apm1View.setText(model1.getAlarmTime1().split(";").length > 1 ? model1.getAlarmTime1().split(";")[1] : "");

                if (model1.isAlarmStat1()) {
                    alarmSwitch1.setBackgroundResource(R.drawable.on);
                } else {
                    alarmSwitch1.setBackgroundResource(R.drawable.off);
                }
                time2View.setText(model1.getAlarmTime2().split(";")[0]);
                apm2View.setText(model1.getAlarmTime2().split(";").length > 1 ? model1.getAlarmTime2().split(";")[1] : "");

                if (model1.isAlarmStat2()) {
                    alarmSwitch2.setBackgroundResource(R.drawable.on);
                } else {
                    alarmSwitch2.setBackgroundResource(R.drawable.off);
                }

                break;
            case 2:	//照度亮度
                titleView.setText(context.getString(R.string.new_li));
                titleLabel1.setText(context.getString(R.string.Starting_time));
                alarmClockRadio.setChecked(false);
                displayBrightnessRadio.setChecked(false);
                illuminationRadio.setChecked(true);
                lightingColorRadio.setChecked(false);
                brightnessLayout.setVisibility(View.VISIBLE);
                // Range 0..90 plus offset 10 gives data 10..100; data 50 sets progress 40.
                brightnessSeekBar.setMax(90);
                brightnessSeekBar.setProgress(model1.getData() - 10);
                colorLayout.setVisibility(View.GONE);
                iconView.setBackgroundResource(R.drawable.light);
                time2Layout.setVisibility(View.VISIBLE);
                time1View.setText(model1.getAlarmTime1().split(";")[0]);
                apm1View.setText(model1.getAlarmTime1().split(";").length > 1 ? model1.getAlarmTime1().split(";")[1] : "");
                if (model1.isAlarmStat1()) {
                    alarmSwitch1.setBackgroundResource(R.drawable.on);
                } else {
                    alarmSwitch1.setBackgroundResource(R.drawable.off);
                }
                time2View.setText(model1.getAlarmTime2().split(";")[0]);
                apm2View.setText(model1.getAlarmTime2().split(";").length > 1 ? model1.getAlarmTime2().split(";")[1] : "");
                if (model1.isAlarmStat2()) {
                    alarmSwitch2.setBackgroundResource(R.drawable.on);
                } else {
                    alarmSwitch2.setBackgroundResource(R.drawable.off);
                }
                break;
            case 3:	//灯光颜色
                titleView.setText(context.getString(R.string.Lighting_color));
                titleLabel1.setText(context.getString(R.string.Starting_time));

                alarmClockRadio.setChecked(false);
                displayBrightnessRadio.setChecked(false);
                illuminationRadio.setChecked(false);
                lightingColorRadio.setChecked(true);

                brightnessLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.VISIBLE);
                // data is the colour index. The swatch at that position gets the larger drawable
                // and all others the normal one; a data value outside 0..7 leaves every swatch
                // normal.
                for (int i = 0; i < colorViews.length; i++) {
                    if (i == model1.getData()) {
                        colorViews[i].setImageResource(colorBigResIds[i]);
                    } else {
                        colorViews[i].setImageResource(colorResIds[i]);
                    }
                }
                iconView.setBackgroundResource(R.drawable.light);
                time2Layout.setVisibility(View.VISIBLE);
                time1View.setText(model1.getAlarmTime1().split(";")[0]);
                apm1View.setText(model1.getAlarmTime1().split(";").length > 1 ? model1.getAlarmTime1().split(";")[1] : "");
                if (model1.isAlarmStat1()) {
                    alarmSwitch1.setBackgroundResource(R.drawable.on);
                } else {
                    alarmSwitch1.setBackgroundResource(R.drawable.off);
                }
                time2View.setText(model1.getAlarmTime2().split(";")[0]);
                apm2View.setText(model1.getAlarmTime2().split(";").length > 1 ? model1.getAlarmTime2().split(";")[1] : "");

                if (model1.isAlarmStat2()) {
                    alarmSwitch2.setBackgroundResource(R.drawable.on);
                } else {
                    alarmSwitch2.setBackgroundResource(R.drawable.off);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("", "onResume " + tag);


    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.debug("", "onStop " + tag);

    }

    /**
     * Shared by save and delete. It is created on demand and dropped by cancelTimeout, since a
     * cancelled java.util.Timer cannot take new tasks.
     */
    public Timer timer = null;

    /**
     * Does not show the dialog; it schedules a dismissal 5000 ms later. The dismissal runs on the
     * activity's UI thread because the TimerTask runs on the Timer's own thread. The BLE callbacks
     * call cancelTimeout when they arrive first.
     */
    public void showDialogWithTimeout(Activity activity, AlertDialog dialog) {
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    dismissDialog(dialog);
                });
            }
        };
        timer.schedule(timeoutTask, 5000);
    }

    private static void dismissDialog(AlertDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Cancels every pending dismissal and drops the Timer so the next call creates a fresh one. It
     * does nothing when no Timer exists.
     */
    public void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Week cases copy the new state into week[]. Radio cases ignore isChecked and act only when
     * the type differs from alarmType, which each case updates after updateAlarmType. That order
     * matters: updateAlarmType unchecks the old radio, whose callback still sees its own type and
     * returns. Assigning alarmType first would make that callback switch back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_week_1:
                if (week[0] != isChecked) {
                    week[0] = isChecked;
                }
                break;
            case R.id.cb_week_2:
                if (week[1] != isChecked) {
                    week[1] = isChecked;
                }
                break;
            case R.id.cb_week_3:
                if (week[2] != isChecked) {
                    week[2] = isChecked;
                }
                break;
            case R.id.cb_week_4:
                if (week[3] != isChecked) {
                    week[3] = isChecked;
                }
                break;
            case R.id.cb_week_5:
                if (week[4] != isChecked) {
                    week[4] = isChecked;
                }
                break;
            case R.id.cb_week_6:
                if (week[5] != isChecked) {
                    week[5] = isChecked;
                }
                break;
            case R.id.cb_week_7:
                if (week[6] != isChecked) {
                    week[6] = isChecked;
                }
                break;
            case R.id.rb_Alarm_clock:
                if (alarmType != 0) {
                    updateAlarmType(0);
                    alarmType = 0;
                }
                break;
            case R.id.rb_display_brightness:
                if (alarmType != 1) {
                    // Switching type resets data to a default before redrawing: 50 for the two
                    // brightness types and colour 0 for lighting colour.
                    model1.setData(50);
                    updateAlarmType(1);
                    alarmType = 1;
                }

                break;
            case R.id.rb_Illumination_brightness:
                if (alarmType != 2) {
                    model1.setData(50);
                    updateAlarmType(2);
                    alarmType = 2;
                }
                break;
            case R.id.rb_Lighting_color:
                if (alarmType != 3) {
                    model1.setData(0);
                    updateAlarmType(3);
                    alarmType = 3;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel leaves model1 unsent; only the pause flag is cleared before closing.
            case R.id.tv_alarm_setting_cancel:
                ClockBleManager.getInstance().setPaused(false);
                getBaseActivity().finish();
                break;
            case R.id.tv_alarm_setting_save:
                // Builds the repeat string by prepending, so week[0] ends up last, the inverse of
                // initView's decoding. All days set except week[0] gives "1111110".
                String repeat = "";
                for (boolean b : week) {
                    repeat = b ? "1" + repeat : "0" + repeat;
                }
                model1.setAlarmRepeat(repeat);

                // Without a connected device model nothing is sent. A toast is shown and
                // MainActivity opened, and this page is not finished.
                if (ClockBleManager.getInstance().getCurrentModel() == null) {
                    Toast.makeText(getActivity(), R.string.alart_ble_unable, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    return;
                }
                model1.mac = ClockBleManager.getInstance().getCurrentModel().getMac();
                //闹钟序号
                if (model1.code < 0 && ClockBleManager.getInstance().getCurrentModel() != null) {
                    // A new entry takes the lowest code 0..3 not used in the device's alarm list;
                    // with codes 0, 1 and 3 taken it picks 2. When all four are taken, the code
                    // stays negative and the else branch below closes the page.
                    for (int i = 0; i < 4; i++) {
                        boolean slotTaken = false;
                        for (AlarmModel alarm : ClockBleManager.getInstance().getCurrentModel().getAlarmList()) {
                            if (alarm.getCode() == i) {
                                slotTaken = true;
                                break;
                            }
                        }
                        if (!slotTaken) {
                            model1.setCode(i);
                            break;
                        }
                    }
                }

                if (model1.code >= 0) {
                    // context must be an Activity here. Either the 5-second timer or the first
                    // callback dismisses the dialog, and the isShowing checks keep the callbacks
                    // from dismissing it a second time.
                    final AlertDialog alertDialog = YAlertDialog.create(context, "");
                    showDialogWithTimeout((Activity) context, alertDialog);
                    ClockBleManager.getInstance().sendAlarm(model1, new BleCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            cancelTimeout();
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            // Only success records the entry in the device model and raises
                            // alarmChanged. Failure just closes the page and leaves the device
                            // model as it was.
                            ClockBleManager.getInstance().getCurrentModel().setAlarmModel(model1);
                            ClockBleManager.getInstance().alarmChanged = true;
                            ClockBleManager.getInstance().setPaused(false);
                            getBaseActivity().finish();
                        }

                        @Override
                        public void onFailed(int code, String info) {
                            cancelTimeout();
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            ClockBleManager.getInstance().setPaused(false);
                            getBaseActivity().finish();
                        }
                    });

                } else {
                    // no free alarm slot: close like cancel
                    ClockBleManager.getInstance().setPaused(false);
                    getBaseActivity().finish();
                }
                break;
            case R.id.btn_alarm_setting_del:
                // Deletion mirrors saving: the same dialog timeout applies, and only success
                // removes the entry from the device model and sets alarmChanged.
                final AlertDialog alertDialog = YAlertDialog.create(context, "");
                showDialogWithTimeout((Activity) context, alertDialog);
                ClockBleManager.getInstance().deleteAlarm(model1, new BleCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        cancelTimeout();
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        ClockBleManager.getInstance().getCurrentModel().deleteAlarmModel(model1);
                        ClockBleManager.getInstance().alarmChanged = true;
                        ClockBleManager.getInstance().setPaused(false);
                        getBaseActivity().finish();
                    }

                    @Override
                    public void onFailed(int code, String info) {
                        cancelTimeout();
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        ClockBleManager.getInstance().setPaused(false);
                        getBaseActivity().finish();
                    }
                });
                break;
            case R.id.ll_week_1:
                // A row tap flips the day and lets updateWeekState sync the checkbox.
                week[0] = !week[0];
                updateWeekState(0);
                break;
            case R.id.ll_week_2:
                week[1] = !week[1];
                updateWeekState(1);
                break;
            case R.id.ll_week_3:
                week[2] = !week[2];
                updateWeekState(2);
                break;
            case R.id.ll_week_4:
                week[3] = !week[3];
                updateWeekState(3);
                break;
            case R.id.ll_week_5:
                week[4] = !week[4];
                updateWeekState(4);
                break;
            case R.id.ll_week_6:
                week[5] = !week[5];
                updateWeekState(5);
                break;
            case R.id.ll_week_7:
                week[6] = !week[6];
                updateWeekState(6);
                break;
            // A switch tap flips the slot's enabled flag and its drawable together; the time
            // itself is untouched.
            case R.id.ibt_time1:
                if (model1.isAlarmStat1()) {
                    model1.setAlarmStat1(false);
                    alarmSwitch1.setBackgroundResource(R.drawable.off);
                } else {
                    model1.setAlarmStat1(true);
                    alarmSwitch1.setBackgroundResource(R.drawable.on);
                }
                break;
            case R.id.ibt_time2:
                if (model1.isAlarmStat2()) {
                    model1.setAlarmStat2(false);
                    alarmSwitch2.setBackgroundResource(R.drawable.off);
                } else {
                    model1.setAlarmStat2(true);
                    alarmSwitch2.setBackgroundResource(R.drawable.on);
                }
                break;
            // Closing the picker discards the wheel positions, and model1 keeps its previous time.
            case R.id.ll_back:


                llClockSetting.setVisibility(View.GONE);

                break;

            // The AM/PM choice only takes effect when bt_save writes the time.
            case R.id.tv_alarm_am:
                updateAmPm(0);
                break;

            case R.id.tv_alarm_pm:
                updateAmPm(1);
                break;
            // Each swatch sets data to its position and redraws through updateAlarmType(3) to move
            // the enlarged drawable. Swatches are only visible in type 3, so the redraw changes
            // nothing but the highlight.
            case R.id.iv_white:
                model1.setData(0);
                updateAlarmType(3);
                break;
            case R.id.iv_red:
                model1.setData(1);
                updateAlarmType(3);
                break;
            case R.id.iv_yellow:
                model1.setData(2);
                updateAlarmType(3);
                break;
            case R.id.iv_green:
                model1.setData(3);
                updateAlarmType(3);
                break;
            case R.id.iv_purple:
                model1.setData(4);
                updateAlarmType(3);
                break;
            case R.id.iv_blue:
                model1.setData(5);
                updateAlarmType(3);
                break;
            case R.id.iv_pink:
                model1.setData(6);
                updateAlarmType(3);
                break;
            case R.id.iv_colorful:
                model1.setData(7);
                updateAlarmType(3);
                break;

            // Tapping either label of a row opens the picker for that slot.
            case R.id.tv_time1:
            case R.id.tv_apm1:
            	//时钟设置弹窗
                showAlarmTime(1);
                break;
            case R.id.tv_time2:
            case R.id.tv_apm2:
                showAlarmTime(2);
                break;
            // Turns the wheel positions into the slot's text and also switches that slot on. In
            // 24-hour mode, hour index 7 and minute 5 give "07:05". In 12-hour mode, index 6 is
            // hour 7, and with pmFlag 1 it gives "07:05;" plus the PM string, which showAlarmTime
            // parses back.
            case R.id.bt_save:
            	ClockBleManager.getInstance().setPaused(false);
                int currentIndex = wvHour.getCurrentItem();
                if (is24Hour) {
                    if (currentSlot == 1) {
                        model1.alarmTime1 = String.format("%02d:%02d", currentIndex, wvMin.getCurrentItem());
                        model1.setAlarmStat1(true);
                    } else {
                        model1.alarmTime2 = String.format("%02d:%02d", currentIndex, wvMin.getCurrentItem());
                        model1.setAlarmStat2(true);
                    }
                } else {
                    int hourValue = currentIndex+1;
                    // pmFlag holds whatever showAlarmTime set or the AM/PM bar chose last.
                    String apm = pmFlag != 0 ? ";" + getString(R.string.PM) : ";"+getString(R.string.AM);

                    if (currentSlot == 1) {
                        model1.alarmTime1 = String.format("%02d:%02d", hourValue, wvMin.getCurrentItem())+apm;
                        model1.setAlarmStat1(true);
                    } else {
                        model1.alarmTime2 = String.format("%02d:%02d", hourValue, wvMin.getCurrentItem())+apm;
                        model1.setAlarmStat2(true);
                    }
                }
                // Both rows are redrawn from model1. A time without ';', the 24-hour form, blanks
                // its AM/PM label.
                if(model1.getAlarmTime1().split(";").length > 1 ){
                    time1View.setText(model1.getAlarmTime1().split(";")[0]);
                    apm1View.setText(model1.getAlarmTime1().split(";")[1]);
                }else{
                    time1View.setText(model1.getAlarmTime1().split(";")[0]);
                    apm1View.setText("");
                }
                if(model1.getAlarmTime2().split(";").length > 1){
                    time2View.setText(model1.getAlarmTime2().split(";")[0]);
                    apm2View.setText(model1.getAlarmTime2().split(";")[1]);
                }else{
                    time2View.setText(model1.getAlarmTime2().split(";")[0]);
                    apm2View.setText("");
                }
                if (model1.isAlarmStat1()) {
                    alarmSwitch1.setBackgroundResource(R.drawable.on);
                }else{
                    alarmSwitch1.setBackgroundResource(R.drawable.off);
                }
                if(model1.isAlarmStat2()){
                    alarmSwitch2.setBackgroundResource(R.drawable.on);
                }else{
                    alarmSwitch2.setBackgroundResource(R.drawable.off);
                }
                // Hiding the panel returns to the entry view; the new time is sent only when the
                // page's save button is pressed.
                llClockSetting.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears the pause flag, unregisters the state listener and cancels any pending dialog
     * dismissal, so no Timer task outlives the page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("", "onDestroy " + tag);
        ClockBleManager.getInstance().setPaused(false);
        ClockBleManager.getInstance().removePropertyChangeListener(propertyListener);
        cancelTimeout();
    }

    /**
     * Expects every event's new value to be an Integer. The value 2201 clears the pause flag and
     * closes the page, and any other value is ignored.
     */
    PropertyChangeListener propertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            int state = (int) evt.getNewValue();
            if(state == 2201) {
                ClockBleManager.getInstance().setPaused(false);
                getBaseActivity().finish();
            }
        }
    };
}
