/*
 * Shows the temperature of the clock device held by ClockBleManager and lets the user switch its
 * display between Celsius and Fahrenheit. refreshTempTab loads the manager's current model and
 * repaints the unit buttons and the reading. It runs when the view is built, on every start and,
 * through accept, on each device change the manager reports; the fragment registers for those
 * changes in initView and unregisters in onDestroy. A unit tap edits the held model, hands it back
 * to the manager, repaints and sends the new unit to the device over BLE.
 */
package com.alvirex.miotclock.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.recyclerview.callbacks.PairConsumer;

import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.base.BaseFragment;

import app.clock.ble.ClockBleManager;

import callback.BleCallback;

import util.AppLog;

public class TempTabFragment extends BaseFragment implements View.OnClickListener, PairConsumer<DeviceModel> {
    /**
     * Only used in log lines; it starts as the class's simple name and is replaced by the "tag"
     * argument in initView when arguments exist.
     */
    private String tag = TempTabFragment.class.getSimpleName();

    private TextView temperatureText;

    private TextView celsiusButton;

    private TextView fahrenheitButton;

    /**
     * Starts as an empty model, but refreshTempTab overwrites it with the manager's current model,
     * which may be null, so later reads check for null.
     */
    private DeviceModel model = new DeviceModel();

    /**
     * Runs only after a unit tap has changed model.temperatureUnit: it hands the edited model to
     * the manager, repaints from it and only then sends the unit, so the screen shows the new unit
     * whatever the send's outcome.
     */
    private void refreshLocalModel() {
        AppLog.d("", "Local model:" + model.toString());

        ClockBleManager.getInstance().selectDevice(model);

        updateUnitButtons(model.temperatureUnit);

        showTemperature(model.temperature, model.temperatureUnit);

        sendTemperatureUnit(model.temperatureUnit);
    }

    public static TempTabFragment newInstance(String tag) {
        TempTabFragment fragment = new TempTabFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d("", "onResume " + tag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_temp;
    }

    private void sendTemperatureUnit(int unit) {
        // Both callback methods are empty, so neither success nor failure of the send changes the
        // screen or the model.
        ClockBleManager.getInstance().setTemperatureUnit(unit, new BleCallback() {
            @Override
            public void onSuccess(Object object) {

            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * The product is cut toward zero before 320 (32.0 degrees) is added. Example: 251 (25.1°C)
     * gives 451.8, cut to 451, plus 320 is 771, shown as 77.1°F.
     */
    public static int toFahrenheit(int temperature) {
        // Celsius to Fahrenheit, both in tenths of a degree
        return (int) (temperature * 1.8) + 320;
    }

    private void showTemperature(int temperature, int unit) {
        AppLog.d("updateTemperature", "temperature: " + temperature);
        // The limits test the Celsius tenths before any conversion, so readings above 500 show HH
        // and readings below zero show LL in either unit; 500 itself still shows 50.0°C or
        // 122.0°F.
        if (temperature > 500) {
            temperatureText.setText("HH");
        } else if (temperature < 0) {
            temperatureText.setText("LL");
        } else {
            if (unit == DeviceModel.TEMPERATURE_C) {
                temperatureText.setText(String.format("%.1f", 0.1f * temperature) + "°C");
            } else {
                temperatureText.setText(String.format("%.1f",
                        0.1f * toFahrenheit(temperature)) + "°F");
            }
        }
    }

    private void updateUnitButtons(int unit) {
        // As in showTemperature, every unit other than TEMPERATURE_C counts as Fahrenheit; the
        // chosen side gets the selected background and the main text colour, the other side gets
        // gray.
        if (unit == DeviceModel.TEMPERATURE_C) {
            celsiusButton.setBackgroundResource(R.drawable.left_selected);
            fahrenheitButton.setBackgroundResource(R.drawable.right);

            celsiusButton.setTextColor(getResources().getColor(R.color.text_color));
            fahrenheitButton.setTextColor(getResources().getColor(R.color.text_gray_c8));
        } else {
            celsiusButton.setBackgroundResource(R.drawable.left);
            fahrenheitButton.setBackgroundResource(R.drawable.right_selected);

            celsiusButton.setTextColor(getResources().getColor(R.color.text_gray_c8));
            fahrenheitButton.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.d("", "onStart " + tag);
        refreshTempTab();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            tag = (String) getArguments().getSerializable("tag");
        }
        AppLog.d("", "initView " + tag);
        adjustStatusBarLayout(view);

        view.findViewById(R.id.ll_back).setOnClickListener(this);
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        temperatureText = view.findViewById(R.id.tv_clock_temperature);
        celsiusButton = view.findViewById(R.id.tv_clock_temp_c);
        fahrenheitButton = view.findViewById(R.id.tv_clock_temp_f);
        celsiusButton.setOnClickListener(this);
        fahrenheitButton.setOnClickListener(this);

        // The views must already be found, since refreshTempTab writes to them; the listener is
        // registered after this first paint.
        refreshTempTab();
        ClockBleManager.getInstance().setDeviceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.d("", "onStop " + tag);
    }


    public void refreshTempTab() {
        model = ClockBleManager.getInstance().getCurrentModel();
        AppLog.info("freshClockTab", model);

        // With no current device nothing is repainted and the views keep their earlier content.
        if (model != null) {
            int temperature = model.temperature;
            int temperatureUnit = model.temperatureUnit;

            updateUnitButtons(temperatureUnit);

            showTemperature(temperature, temperatureUnit);
        }
    }


    @Override
    public void accept(DeviceModel before, DeviceModel after) {
        refreshTempTab();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
            case R.id.ll_back:
                getBaseActivity().finish();
                break;
            case R.id.tv_clock_temp_c:
                // Tapping the unit already selected does nothing, so the unit is not resent; nor
                // does any tap while there is no current device.
                if (model == null || model.temperatureUnit == DeviceModel.TEMPERATURE_C) {
                    return;
                }
                model.temperatureUnit = DeviceModel.TEMPERATURE_C;

                refreshLocalModel();
                break;
            case R.id.tv_clock_temp_f:
                // Same guard as the Celsius case above.
                if (model == null || model.temperatureUnit == DeviceModel.TEMPERATURE_F) {
                    return;
                }
                model.temperatureUnit = DeviceModel.TEMPERATURE_F;

                refreshLocalModel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d("", "onDestroy " + tag);
        // Undoes the registration made in initView.
        ClockBleManager.getInstance().setDeviceChangeListener(null);
    }
}
