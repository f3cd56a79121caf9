/*
 * Shows and edits the settings of the clock that ClockBleManager holds as its current model, and
 * sends each change to the clock over BLE. refreshUi copies that model into the switches, seek
 * bars and color wheel; it runs in initView, on every start and whenever the manager calls accept.
 * A tapped switch flips a field of the local model, hands the model back through selectDevice,
 * redraws that control and sends one command. Seek bar and color wheel moves are batched through
 * delayHandler. Every local change starts a one-second window in which refreshUi does nothing, so
 * an update arriving then does not redraw the controls the user is moving.
 */
package com.alvirex.miotclock.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.recyclerview.callbacks.PairConsumer;

import app.clock.ble.ClockBleManager;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.activity.TimerSelectActivity;
import com.alvirex.miotclock.view.base.BaseFragment;
import com.alvirex.miotclock.view.widget.ColorsPicker;

import util.AppLog;
import util.TaskRunner;

import store.DeviceStore;

import callback.BleCallback;

public class ClockTabFragment extends BaseFragment implements View.OnClickListener, PairConsumer<DeviceModel> {

    private String tag = ClockTabFragment.class.getSimpleName();
    /**
     * Cleared by requestRefresh and set again by message 13 one second after the last local
     * change; while false, refreshUi returns at once.
     */
    boolean tickReady = true;
    private TextView clockFormatSwitch;
    private TextView scrollScreenSwitch;
    private TextView lightControlSwitch;
    private TextView autoColorSwitch;
    private TextView secondHandSwitch;

    private RelativeLayout lightControlLayout;
    private RelativeLayout autoColorLayout;
    private RelativeLayout rgbLayout;
    private SeekBar lightnessSeekBar, rgbLightnessSeekBar;
    private ColorsPicker colorPicker;
    private TextView formatText;
    private Button powerButton;
    private TimeTickReceiver timeReceiver;
    /**
     * Replaced by the manager's current model on every refreshUi that gets past the tickReady
     * check. onClick edits this instance in place and onDestroy saves it. It starts as a fresh
     * model rather than null.
     */
    private DeviceModel device = new DeviceModel();
    /**
     * Bound to the main looper, so the batched BLE sends and the tickReady reset run on the UI
     * thread. The what codes are: 10 for RGB lightness, 11 for lightness, 12 for color level and
     * 13 for the end of the refresh block.
     */
    Handler delayHandler;

    /**
     * There is one flag per batched value. Each is true while a send message is queued, so further
     * moves only overwrite the pending value instead of queueing more messages.
     */
    boolean rgbSendPending = false, lightnessSendPending = false, colorSendPending = false;
    /**
     * Holds the latest value per control. The queued message reads it when it fires, so the value
     * sent is the last one set, not the one that queued the message.
     */
    int pendingRgbLightness = 0, pendingLightness = 0, pendingColorLevel = 0;

    {
        delayHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // Logs after normal dispatch, so this line appears once handleMessage has run.
                super.dispatchMessage(msg);
                AppLog.d("timerHandler", "dispatchMessage:" + msg);
            }

            @Override
            public void handleMessage(Message msg) {
                AppLog.d("timerHandler", "Message:" + msg);

                // Each send case clears its flag after sending, so the next move queues a fresh
                // message. The callbacks are null, so no result comes back to this fragment.
                switch (msg.what) {
                    case 10:
                        ClockBleManager.getInstance().setRgbLightness(pendingRgbLightness, null);
                        rgbSendPending = false;
                        break;
                    case 11:
                        ClockBleManager.getInstance().setLightness(pendingLightness, null);
                        lightnessSendPending = false;
                        break;
                    case 12:
                        ClockBleManager.getInstance().setRgbLightLevel(pendingColorLevel, null);
                        colorSendPending = false;
                        break;
                    case 13:
                        // Reopens refreshUi. No refresh runs here, so the screen catches up on the
                        // next accept or onStart.
                        tickReady = true;
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Registered in initView for minute ticks, time changes and time zone changes. Each broadcast
     * reapplies the RGB layout visibility from the model's hasRgbLight.
     */
    class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    // device can be null once refreshUi has found no current model and closed the
                    // activity, and the task reads the field only when it runs.
                    if (getDevice(ClockTabFragment.this) != null) {
                        updateRgbLayoutVisibility(ClockTabFragment.this, getDevice(ClockTabFragment.this).hasRgbLight);
                    }
                }
            });
        }
    }


    /**
     * Sends the RGB light on or off state. The callback ignores both outcomes, so the switch keeps
     * the state already drawn even when the send fails.
     */
    private void sendRgbPower(final boolean power) {
        ClockBleManager.getInstance().setRgbLightSwitch(power, new BleCallback() {
            @Override
            public void onFailed(int code, String message) {

            }

            @Override
            public void onSuccess(Object obj) {
            }
        });
    }

    /**
     * Batches color wheel moves. The first call queues message 12 for 200 ms later, and later
     * calls only replace pendingColorLevel. For example, levels 2, 3 and 4 within 200 ms send one
     * command carrying 4. Each call also restarts the refresh block.
     */
    private void scheduleColorLevel(int level) {
        pendingColorLevel = level;
        if (!colorSendPending) {
            colorSendPending = true;
            Message msg = delayHandler.obtainMessage();
            msg.what = 12;
            delayHandler.sendMessageDelayed(msg, 200L);
        }
        requestRefresh();
    }

    /**
     * Uses the same batching as scheduleColorLevel, with message 11. The value is already the
     * device value, that is, progress plus one.
     */
    private void scheduleLightness(int value) {
        pendingLightness = value;
        if (!lightnessSendPending) {
            lightnessSendPending = true;
            Message msg = delayHandler.obtainMessage();
            msg.what = 11;
            delayHandler.sendMessageDelayed(msg, 200L);
        }
        requestRefresh();
    }

    /**
     * Uses the same batching with message 10. The value is progress plus two.
     */
    private void scheduleRgbLightness(int value) {
        pendingRgbLightness = value;
        if (!rgbSendPending) {
            rgbSendPending = true;
            Message msg = delayHandler.obtainMessage();
            msg.what = 10;
            delayHandler.sendMessageDelayed(msg, 200L);
        }
        requestRefresh();
    }

    /**
     * Stores the tag in the fragment arguments, so it is kept when the system recreates the
     * fragment. initView reads it back into the tag field used in log lines.
     */
    public static ClockTabFragment newInstance(String tag) {
        ClockTabFragment tabFragment = new ClockTabFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", tag);
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    /**
     * Converts the wheel angle from radians to degrees and folds negatives into 0 to 360 before
     * mapping. For example, -π/2 gives -90, then 270, which levelForDegrees turns into 6.
     */
    private int angleToLevel(float radians) {
        float angle = (float) (radians * 180f / Math.PI);
        if (angle < 0f) {
            angle += 360f;
        }

        int level = levelForDegrees(angle);
        AppLog.print("", "-----level------>" + level);
        return level;
    }

    /**
     * Redraws the wheel for a level. The dot shows only for levels 1 to 6, and the color is one of
     * six fixed values; level 5, for example, gives (0, 0, 255).
     */
    private void updateColorPicker(int level) {
        int green = 255;
        int red = 0;
        int blue = 0;

        // Level 0, which the power button sets, hides the dot, as does any value outside 1 to 6.
        if (0 < level && level < 7) {
            setColorPickerDotVisible(true);
        } else {
            setColorPickerDotVisible(false);
        }

        // green starts at 255, so level 2 gives (255, 255, 0), and the default branch, which covers
        // levels 0 and 1, gives (255, 0, 0).
        switch (level) {
            case 2:
                red = 255;
                break;
            case 3:
                red = 0;
                green = 255;
                break;
            case 4:
                red = 0;
                green = 255;
                blue = 255;
                break;
            case 5:
                red = 0;
                green = 0;
                blue = 255;
                break;
            case 6:
                red = 255;
                green = 0;
                blue = 255;
                break;
            default:
                red = 255;
                green = 0;
                break;
        }
        colorPicker.setColor(red, green, blue);
    }

    private void setColorPickerDotVisible(boolean visible) {
        colorPicker.setPickerDotVisible(visible);
    }

    // Blocks device-driven UI refreshes until one second after the last local change
    private void requestRefresh() {
        // While tickReady is true no message 13 is queued, so only the flag needs clearing.
        // Otherwise the queued one is dropped so the window restarts from now. For example,
        // changes at 0 ms and 700 ms keep refreshes blocked until 1700 ms.
        if (tickReady) {
            tickReady = false;
        } else {
            delayHandler.removeMessages(13);
        }
        Message msg = delayHandler.obtainMessage();
        msg.what = 13;
        delayHandler.sendMessageDelayed(msg, 1000L);
    }

    /**
     * On draws the seek bar grey and disables it; off makes it draggable. setProgress here sends
     * nothing, because the seek bar listener acts only during a touch.
     */
    private void updateLightControl(boolean on, int brightness, boolean exist) {
        AppLog.e("updateLightControl", "brig:" + brightness);
        // The whole row is hidden when the model reports no light control.
        lightControlLayout.setVisibility(exist ? View.VISIBLE : View.GONE);
        Drawable drawable;
        if (on) {
            lightControlSwitch.setTag("Open");
            lightControlSwitch.setBackgroundResource(R.drawable.on);
            drawable = getResources().getDrawable(R.drawable.bg_seekbar_gray);
            lightnessSeekBar.setEnabled(false);
        } else {
            lightControlSwitch.setTag("Close");
            lightControlSwitch.setBackgroundResource(R.drawable.off);
            drawable = getResources().getDrawable(R.drawable.bg_seekbar_p);
            lightnessSeekBar.setEnabled(true);
        }
        /**
         * 获取到任意状态的进度条背景之后，如果需要在设置给其他的进度条，
         * 如Seekbar等，需要调用一下。**/
        Rect rect = lightnessSeekBar.getProgressDrawable().getBounds();
        lightnessSeekBar.setProgressDrawable(drawable);
        // The inverse of the +1 sent for the bar: device value 60 shows progress 59.
        lightnessSeekBar.setProgress(brightness - 1);
        // Gives the new drawable the bounds read from the old one before the swap. A fresh
        // drawable has empty bounds until it is laid out, so without this it would not be drawn at
        // the bar's current size.
        lightnessSeekBar.getProgressDrawable().setBounds(rect);
    }

    /**
     * The tag records the state that onClick reads back. Off swaps in the greyed wheel image and
     * disables the picker.
     */
    private void updateRgbSwitch(boolean on) {
        if (on) {
            powerButton.setTag("Open");
            powerButton.setBackgroundResource(R.drawable.switch_on);
            colorPicker.setBitmap_color(getResources().getDrawable(R.drawable.qusepan));
            colorPicker.setEnabled(true);
        } else {
            powerButton.setTag("Close");
            powerButton.setBackgroundResource(R.drawable.switch_un);
            colorPicker.setBitmap_color(getResources().getDrawable(R.drawable.qusepan_un));
            colorPicker.setEnabled(false);
        }
    }

    private void updateAutoColorSwitch(boolean on) {
        if (on) {
            autoColorSwitch.setTag("Open");
            autoColorSwitch.setBackgroundResource(R.drawable.on);
        } else {
            autoColorSwitch.setTag("Close");
            autoColorSwitch.setBackgroundResource(R.drawable.off);
        }
    }

    /**
     * The row shows only for clocks with an RGB light, but the switch inside it is redrawn either
     * way.
     */
    private void updateAutoColorLayout(boolean hasRgbLight, boolean autoColorSwStat) {
        autoColorLayout.setVisibility(hasRgbLight ? View.VISIBLE : View.GONE);
        updateAutoColorSwitch(autoColorSwStat);
    }

    private void applyRgbLightness(boolean hasRgbLight, int rgbLightness) {
        AppLog.e("updateRgbLightness", "rgbL:" + rgbLightness);
        // This is the inverse of the +2 the RGB seek bar listener adds: device value 10 shows
        // progress 8.
        rgbLightnessSeekBar.setProgress(rgbLightness - 2);
    }

    private void setRgbLayoutVisible(boolean hasRgbLight) {
        // Exceptions from the visibility change are printed and dropped, so they do not reach
        // callers such as the time receiver's task.
        try {
            rgbLayout.setVisibility(hasRgbLight ? View.VISIBLE : View.GONE);
        } catch (final Exception err) {
            err.printStackTrace();
        }
    }

    private void updateScrollScreenSwitch(boolean on) {
        if (on) {
            scrollScreenSwitch.setTag("Open");
            scrollScreenSwitch.setBackgroundResource(R.drawable.on);
        } else {
            scrollScreenSwitch.setTag("Close");
            scrollScreenSwitch.setBackgroundResource(R.drawable.off);
        }
    }

    private void updateSecondHandSwitch(boolean on) {
        if (on) {
            secondHandSwitch.setTag("Open");
            secondHandSwitch.setBackgroundResource(R.drawable.on);
        } else {
            secondHandSwitch.setTag("Close");
            secondHandSwitch.setBackgroundResource(R.drawable.off);
        }
    }

    /**
     * Uses the tags Open24 and Close12 instead of the plain Open and Close of the other switches,
     * and onClick compares against Open24.
     */
    private void updateClockFormatSwitch(boolean is24HourMode) {
        if (is24HourMode) {
            clockFormatSwitch.setTag("Open24");
            formatText.setText(getString(R.string._24Time_Format));
            clockFormatSwitch.setBackgroundResource(R.drawable.on);
        } else {
            clockFormatSwitch.setTag("Close12");
            clockFormatSwitch.setBackgroundResource(R.drawable.off);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d("", "onResume " + tag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_clock;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.d("", "onStart " + tag);
        // Refreshes on every start, so the controls reflect the manager's model when the fragment
        // becomes visible again.
        refreshUi();
    }

    @Override
    protected void initView(View view, final Bundle savedInstanceState) {

        // When the tag argument is present, it replaces the default class-name log tag.
        if (getArguments() != null) {
            tag = (String) getArguments().getSerializable("tag");
        }
        AppLog.d("", "initView " + tag);
        adjustStatusBarLayout(view);
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        colorPicker = view.findViewById(R.id.cpicker);
        formatText = (TextView) view.findViewById(R.id.tv_clock_format);
        clockFormatSwitch = (TextView) view.findViewById(R.id.tv_clock_format_sw);
        clockFormatSwitch.setOnClickListener(this);
        // These initial tags give the switches a defined state before refreshUi replaces them, and
        // onClick reads them to decide which way to toggle. The auto color and second hand
        // switches get their tags only from refreshUi.
        clockFormatSwitch.setTag("Open24");

        scrollScreenSwitch = (TextView) view.findViewById(R.id.tv_clock_scroll_screen_sw);
        scrollScreenSwitch.setOnClickListener(this);
        scrollScreenSwitch.setTag("Open");

        powerButton = (Button) view.findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);
        powerButton.setTag("Open");

        rgbLayout = (RelativeLayout) view.findViewById(R.id.rl_rgblight);
        lightControlLayout = (RelativeLayout) view.findViewById(R.id.rl_lightc);
        lightnessSeekBar = (SeekBar) view.findViewById(R.id.sb_clock_lighteness);

        rgbLightnessSeekBar = (SeekBar) view.findViewById(R.id.sb_clock_rgbLightness);

        lightControlSwitch = (TextView) view.findViewById(R.id.tv_clock_lightc_sw);
        lightControlSwitch.setOnClickListener(this);
        lightControlSwitch.setTag("Open");

        autoColorLayout = (RelativeLayout) view.findViewById(R.id.rl_clock_auto_color_sw);
        autoColorSwitch = (TextView) view.findViewById(R.id.tv_clock_auto_color_sw);
        autoColorSwitch.setOnClickListener(this);

        secondHandSwitch = (TextView) view.findViewById(R.id.tv_clock_second_hand_sw);
        secondHandSwitch.setOnClickListener(this);
        view.findViewById(R.id.rl_clock_timer).setOnClickListener(this);
        lightnessSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // enable is true only between touch start and stop, so setProgress calls from
                    // refreshUi never queue a send.
                    boolean enable = false;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        AppLog.d("", "light progress:" + progress);
                        if (enable) {
                            // Progress 0 maps to device value 1.
                            updateLightness(ClockTabFragment.this, progress + 1);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        enable = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        enable = false;
                    }
                });

        rgbLightnessSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    boolean enable = false;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        AppLog.e("seekBarRgbLight", "progress:" + progress);
                        if (enable) {
                            // Progress 0 maps to device value 2.
                            updateRgbLightness(ClockTabFragment.this, progress + 2);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        enable = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        enable = false;
                    }
                });
        colorPicker.setOnColorChangedListener(
                new ColorsPicker.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int alpha, int red, int green, int blue, boolean isClick, float angleRadians) {
                        // Every wheel event is turned into a level from its angle alone; the RGB
                        // values are only logged.
                        int level = colorLevelFromAngle(ClockTabFragment.this, angleRadians);
                        AppLog.print("--------->" + level, "red:" + red + ",green:" + green +
                                ",blue:" + blue + ",angle:" + angleRadians);

                        updateColorLevel(ClockTabFragment.this, level);
                    }
                });

        // This first fill runs before the listener is set, so it reads the manager's model as it
        // stands.
        refreshUi();
        // Registers this fragment as the PairConsumer that accept receives. onDestroy clears it so the
        // manager stops calling a destroyed fragment.
        ClockBleManager.getInstance().setDeviceListener(this);

        // The receiver is registered at most once per instance and unregistered in onDestroy. The null
        // check stops a second initView from registering it twice.
        if (timeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            timeReceiver = new TimeTickReceiver();
            getBaseActivity().registerReceiver(timeReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.d("", "onStop " + tag);
    }

    public void refreshUi() {
        // Skipped while a local change is inside its one-second window.
        if (!tickReady) {
            return;
        }

        // The fragment takes the manager's model as its own, so later toggles edit that object. A
        // null model means there is no clock: the connection is dropped and the host activity
        // closed.
        device = ClockBleManager.getInstance().getCurrentModel();

        if (null == device) {
            ClockBleManager.getInstance().disconnect();
            AppLog.d(tag, "freshClockTab:disconnect");
            getBaseActivity().finish();
            return;
        }

        // Pushes every field into its control; these setters only draw and never send commands.
        updateClockFormatSwitch(device.is24HourMode);
        updateScrollScreenSwitch(device.isScrollScreenStat());
        updateLightControl(device.lightControlStat, device.lighteness, device.hasLightControl);
        setRgbLayoutVisible(device.hasRgbLight);
        applyRgbLightness(device.hasRgbLight, device.rgbLightness);
        updateAutoColorLayout(device.hasRgbLight, device.autoColorSwStat);
        updateSecondHandSwitch(device.secondHandSwStat);

        updateRgbSwitch(device.isRgbLight);
        updateColorPicker(device.rgbLightLevel);
    }

    @Override
    public void accept(DeviceModel oldModel, DeviceModel newModel) {
        // refreshUi rereads the manager's current model rather than using newModel, and does
        // nothing while the refresh block is active.
        AppLog.d("Clock Tab", "OLD:" + oldModel.toString() + "\nNEW:" + newModel.toString());
        refreshUi();
    }

    /**
     * Splits the circle into six 60-degree sectors, with sector 1 centred on 0 degrees. For
     * example, 45 gives 2, 180 gives 4 and 340 gives 1. Input that fails every test, such as NaN,
     * returns 0.
     */
    public int levelForDegrees(float degrees) {
        if (degrees < 30f || degrees >= 330f) {
            return 1;
        }
        if (degrees >= 30f && degrees < 90f) {
            return 2;
        }
        if (degrees >= 90f && degrees < 150f) {
            return 3;
        }
        if (degrees >= 150f && degrees < 210f) {
            return 4;
        }
        if (degrees >= 210f && degrees < 270f) {
            return 5;
        }
        if (degrees >= 270f && degrees < 330f) {
            return 6;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Each toggle reads its switch's tag, flips the matching model field, hands the model to
        // the manager with selectDevice, redraws the control and sends one command. The shared
        // requestRefresh after the switch then blocks refreshes for a second.
        switch (v.getId()) {
            case R.id.btn_power:
                String power = (String) powerButton.getTag();
                if (!TextUtils.isEmpty(power) && "Open".equals(power)) {
                    device.isRgbLight = false;
                } else {
                    device.isRgbLight = true;
                }
                // The wheel level resets to 0 on either power change, which hides the picker dot.
                device.rgbLightLevel = 0;

                ClockBleManager.getInstance().selectDevice(device);
                updateRgbSwitch(device.isRgbLight);
                updateColorPicker(device.rgbLightLevel);
                sendRgbPower(device.isRgbLight);
                break;
            case R.id.tv_back:
            case R.id.ll_back:
                // Clears the manager's current model before disconnecting and closing. It returns
                // early, so no refresh block is started.
                ClockBleManager.getInstance().selectDevice(null);
                ClockBleManager.getInstance().disconnect();
                AppLog.d("tv_back", "disconnect()");
                getBaseActivity().finish();
                return;
            case R.id.tv_clock_auto_color_sw:
                String autoColor = (String) autoColorSwitch.getTag();
                if (!TextUtils.isEmpty(autoColor) && "Open".equals(autoColor)) {
                    device.setAutoColorSwStat(false);
                } else {
                    device.setAutoColorSwStat(true);
                }
                ClockBleManager.getInstance().selectDevice(device);
                AppLog.d("", "----->" + device.toString());

                updateAutoColorLayout(device.hasRgbLight, device.autoColorSwStat);
                ClockBleManager.getInstance().setRgbAutoColorSwitch(device.autoColorSwStat, null);
                break;
            case R.id.tv_clock_format_sw:
                String clockFormat = (String) clockFormatSwitch.getTag();
                if (!TextUtils.isEmpty(clockFormat) && "Open24".equals(clockFormat)) {
                    device.is24HourMode = false;
                    // Applies the 12-hour format through the manager, in addition to the
                    // setTimeFormat command sent below.
                    ClockBleManager.getInstance().toTwelveHourFormat(context);
                } else {
                    device.is24HourMode = true;
                    ClockBleManager.getInstance().toTwentyFourHourFormat(context);
                }
                AppLog.d("", "Local:" + device.toString());
                ClockBleManager.getInstance().selectDevice(device);
                AppLog.d("", "Global:" + ClockBleManager.getInstance().getCurrentModel().toString());

                updateClockFormatSwitch(device.is24HourMode);
                setRgbLayoutVisible(device.hasRgbLight);
                ClockBleManager.getInstance().setTimeFormat(device.is24HourMode, new BleCallback() {
                    @Override
                    public void onFailed(int code, String message) {

                    }

                    @Override
                    public void onSuccess(Object obj) {

                    }
                });
                break;

            case R.id.tv_clock_lightc_sw:
                String lightControl = (String) lightControlSwitch.getTag();
                if (!TextUtils.isEmpty(lightControl) && "Open".equals(lightControl)) {
                    device.setLightControlStat(false);
                } else {
                    device.setLightControlStat(true);
                }
                ClockBleManager.getInstance().selectDevice(device);

                updateLightControl(device.isLightControlStat(), device.lighteness, device.hasLightControl);
                // The light control command carries only the on or off state; lightness goes
                // through the seek bar batching.
                ClockBleManager.getInstance().setLightControl(device.lightControlStat, null);
                break;
            case R.id.tv_clock_scroll_screen_sw:
                String screen = (String) scrollScreenSwitch.getTag();
                if (!TextUtils.isEmpty(screen) && "Open".equals(screen)) {
                    device.setScrollScreenStat(false);
                } else {
                    device.setScrollScreenStat(true);
                }
                ClockBleManager.getInstance().selectDevice(device);
                updateScrollScreenSwitch(device.isScrollScreenStat());

                ClockBleManager.getInstance().setScrollScreen(device.scrollScreenStat, null);
                break;
            case R.id.tv_clock_second_hand_sw:
                String secondHand = (String) secondHandSwitch.getTag();
                if (!TextUtils.isEmpty(secondHand) && "Open".equals(secondHand)) {
                    device.setSecondHandSwStat(false);
                } else {
                    device.setSecondHandSwStat(true);
                }

                ClockBleManager.getInstance().selectDevice(device);
                AppLog.d("", "----->" + device.toString());
                updateSecondHandSwitch(device.secondHandSwStat);

                ClockBleManager.getInstance().setSecondHandSwitch(device.secondHandSwStat,null);
                break;
            case R.id.rl_clock_timer:
                // The timer screen edits and sends the current clock's timer; nothing to refresh.
                startActivity(new Intent(getBaseActivity(), TimerSelectActivity.class).putExtra("deviceModel", device));
                return;
            default:
                // Unknown views return without starting the refresh block.
                return;
        }
        requestRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d("", "onDestroy " + tag);
        // Saves the last model the fragment held, including local edits, before the listener and
        // receiver are removed.
        DeviceStore.getInstance().save(device);
        ClockBleManager.getInstance().setDeviceListener(null);
        if (timeReceiver != null) {
            getBaseActivity().unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.d("", "onHiddenChanged:" + !hidden);
    }

    /**
     * These static helpers are the entry points the listeners and the receiver call; each one only
     * forwards to the fragment's field or private method.
     */
    static DeviceModel getDevice(ClockTabFragment fragment) {
        return fragment.device;
    }

    static void updateRgbLayoutVisibility(ClockTabFragment fragment, boolean hasRgbLight) {
        fragment.setRgbLayoutVisible(hasRgbLight);
    }

    static void updateLightness(ClockTabFragment fragment, int value) {
        fragment.scheduleLightness(value);
    }

    static void updateRgbLightness(ClockTabFragment fragment, int value) {
        fragment.scheduleRgbLightness(value);
    }

    static int colorLevelFromAngle(ClockTabFragment fragment, float radians) {
        return fragment.angleToLevel(radians);
    }

    static void updateColorLevel(ClockTabFragment fragment, int level) {
        fragment.scheduleColorLevel(level);
    }
}
