/*
 * Edits one clock passed in the "deviceModel" extra: the user can rename it or forget it. Tapping
 * the name field shows the cursor, and onOutsideTouch copies the text into the device and saves it
 * in DeviceStore. The cancel controls open an action sheet whose confirm item forgets the device
 * by MAC in ClockBleManager and closes the screen. Back returns the device with result code 111,
 * and onDestroy reloads DeviceStore so later readers see fresh data.
 */
package com.alvirex.miotclock.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnDismissListener;
import com.bigkoo.alertview.OnItemClickListener;
import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.base.BaseActivity;

import app.clock.ble.ClockBleManager;

import store.DeviceStore;

public class ClockSettingActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;

    private DeviceModel device;
    private AlertView alertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_setting);
        adjustStatusBarLayout();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_clock_rename);
        nameEdit.setVisibility(View.VISIBLE);
        nameEdit.setOnClickListener(this);
        nameEdit.setCursorVisible(false);

        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);

        ClockBleManager.getInstance().setPaused(false);

        // Requires the "deviceModel" extra: device is used on the next line without a null check.
        device = (DeviceModel) getIntent().getSerializableExtra("deviceModel");
        nameEdit.setText(String.valueOf(device.clockName));

        // Builds the sheet up front without showing it; the cancel controls show it later.
        showDeleteDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceStore.getInstance().reload();
        ClockBleManager.getInstance().setPaused(false);
    }

    private void showDeleteDialog() {
        String cancel = getString(R.string.Cancel);
        String[] others = new String[1];
        others[0] = getString(R.string.Sure_to_Delete);

        alertView = new AlertView(null, null, cancel, others, null, ClockSettingActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the single entry in others, the delete confirmation; forgetting is
                // skipped when device is null, but the screen still closes.
                if (position == 0) {
                    if (device != null) ClockBleManager.getInstance().forgetDevice(device.mac);
                    finish();
                }
            }
        }).setCancelable(true).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
            }
        });
    }

    @Override
    protected void onOutsideTouch() {
        nameEdit.setCursorVisible(false);

        String name = nameEdit.getText().toString();
        // The whole device is saved even if the name is unchanged, and this same object is what
        // Back hands to MainActivity.
        device.clockName = name;

        DeviceStore.getInstance().saveDevice(device);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.ll_back: {
                Intent intent = new Intent(ClockSettingActivity.this, MainActivity.class);
                intent.putExtra("dev_result", device);
                setResult(111, intent);

                finish();
            }
            break;
            case R.id.et_clock_rename: {
                nameEdit.setCursorVisible(true);
                nameEdit.setSelection(nameEdit.getText().length());
            }
            break;
            case R.id.ll_cancel:
            case R.id.iv_cancel: {
                // A new sheet replaces the old one before each show, so this check only stops a
                // second sheet from opening over a visible one.
                if (alertView != null && !alertView.isShowing()) {
                    showDeleteDialog();
                    alertView.show();
                }
            }
            break;
        }
    }
}
