/*
 * Lists nearby BLE clocks that are not yet saved and lets the user pick one. onCreate loads the
 * saved devices, binds foundDevices to the adapter, subscribes to status changes, then checks
 * Bluetooth before registering as the connection listener, which then receives onDeviceFound
 * calls. Found devices are inserted or replaced by MAC address. Tapping an entry saves it and its
 * alarms, then either syncs time first or closes the connection, and finishes with the device as
 * the result. onDestroy drops both listeners.
 */
package com.alvirex.miotclock.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.NewDeviceAdapter;
import app.clock.ble.ClockBleManager;

import com.bigkoo.alertview.YAlertDialog;
import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.view.base.BaseActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import callback.BleCallback;
import callback.DeviceListener;
import util.AppLog;
import store.DeviceStore;

/**
 *  Search BLE New Devices
 *  use {@link NewDeviceAdapter} to display founded devices
 */
public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener ,DeviceListener<DeviceModel, BluetoothDevice> , PropertyChangeListener {
	private ListView deviceListView;
	private NewDeviceAdapter adapter;
	/**
	 * The adapter shares this list and it is changed in place, so the adapter must be notified
	 * after every change.
	 */
	private List<DeviceModel> foundDevices = new ArrayList<DeviceModel>();
	/**
	 * Replaced in onCreate with the stored devices; any device in it is left out of the results.
	 */
	private List<DeviceModel> savedDevices = new ArrayList<DeviceModel>();
	private String tag = SearchDeviceActivity.class.getSimpleName();

	/**
	 * Compares MAC strings; an empty list gives false.
	 */
	private boolean containsSavedDevice(BluetoothDevice bluetoothDevice){
		if(savedDevices == null || savedDevices.isEmpty()){
			return false;
		}
		for(DeviceModel model : savedDevices){
			if(model.mac.equals(bluetoothDevice.getAddress())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows an alert and stops if Bluetooth is off or BLE is unsupported. Otherwise it resets the
	 * connection and makes this activity the listener for found devices. Status 4006 runs it
	 * again.
	 */
	private void checkBleAndScan(){
		if(!ClockBleManager.isBluetoothEnabled()){
			showMessageDialog(R.string.ALERT,R.string.alart_ble_unable);
			return;
		}

		if(!ClockBleManager.isBleSupported(context)){
			showMessageDialog(R.string.ALERT,R.string.alart_not_support_ble_adv);
			return;
		}
		ClockBleManager.getInstance().resetConnection();
		ClockBleManager.getInstance().setConnectionListener(this);
	}

	/**
	 * On success it closes the dialog, drops the connection and selection, and returns the device.
	 * On failure it only dismisses the dialog and clears the selection, so the activity stays open
	 * for another pick.
	 */
	private void connectAdvDevice(final AlertDialog alertDialog, final DeviceModel deviceModel){
		ClockBleManager.getInstance().setTimeSetting(new BleCallback() {
			@Override
			public void onSuccess(Object result) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				ClockBleManager.getInstance().closeConnection();
				ClockBleManager.getInstance().selectDevice(null);
				returnResult(deviceModel);
			}

			@Override
			public void onFailed(int errorCode, String errorStr) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				ClockBleManager.getInstance().selectDevice(null);
			}
		}) ;
	}

	/**
	 * setResult hands the DeviceModel, which is null when the back key is pressed, to the caller
	 * under "dev_result" with code 101.
	 */
	private void returnResult(DeviceModel model){
		Intent result = new Intent(this, MainActivity.class);
		result.putExtra("dev_result", model);
        setResult(101, result);
        finish();
	}

	/**
	 * Returns the position of the first entry with the same MAC, or -1. For example, with entries
	 * A, B and a device with MAC B, the result is 1.
	 */
	protected int indexOfFoundDevice(DeviceModel device) {
		if(foundDevices == null || foundDevices.isEmpty()){
			return -1;
		}
		for(int i = 0 ; i < foundDevices.size() ; i++){
			if(foundDevices.get(i).mac.equals(device.getMac())){
				return i;
			}
		}
		return -1;
	}


	@Override
	public void onDeviceFound(DeviceModel device, BluetoothDevice bluetoothDevice) {
		// Callbacks without an address are ignored, because both the saved-device filter and the
		// duplicate check match on MAC.
		if (bluetoothDevice == null || bluetoothDevice.getAddress() == null) {
			AppLog.d(tag, "onCompleted: device==null");
			return;
		}

		if(containsSavedDevice(bluetoothDevice)){
			return;
		}

		// Replacing an entry instead of appending keeps one row per MAC while repeated reports
		// refresh its data.
		int index = indexOfFoundDevice(device);
		if(index != -1){
			foundDevices.set(index , device);
		} else {
			foundDevices.add(device);
		}

        adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.ll_back) {
            finish();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		adjustStatusBarLayout();
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
		deviceListView = findViewById(R.id.lv_new_devices);
		adapter = new NewDeviceAdapter(context, foundDevices);
		deviceListView.setAdapter(adapter);

		ClockBleManager.getInstance().addPropertyChangeListener(this);

		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes foundDevices directly because the adapter was built on that
				// same list.
				final DeviceModel deviceModel = foundDevices.get(position);
				final AlertDialog alertDialog = YAlertDialog.create(context, getResources().getString(R.string.connecting));
				// The device and its alarms are stored before any connection attempt, so they stay
				// saved even if the time setting fails.
				DeviceStore.getInstance().saveDevice(deviceModel);
				for(AlarmModel alarmModel : deviceModel.alarmList){
					DeviceStore.getInstance().saveAlarm(alarmModel);
				}
				// Only devices flagged isAdv go through time setting; the others return at once.
				if(deviceModel.isAdv){
					ClockBleManager.getInstance().selectDevice(deviceModel);
					connectAdvDevice(alertDialog,deviceModel);
				} else {
					if (alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					ClockBleManager.getInstance().closeConnection();
					returnResult(deviceModel);
				}
			}
		});

		// Loaded before checkBleAndScan registers the listener, so the filter is ready when the
		// first device is reported.
		savedDevices = DeviceStore.getInstance().getSavedDevices();
		checkBleAndScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClockBleManager.getInstance().removePropertyChangeListener(this);
		// Clearing the listener stops device callbacks from reaching this destroyed activity.
		ClockBleManager.getInstance().setConnectionListener(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				AppLog.e("", "onKeyDown: keyCode -- " + keyCode + " KeyEvent.KEYCODE_MENU");
				return super.onKeyDown(keyCode, event);

			case KeyEvent.KEYCODE_HOME:
				AppLog.e("", "onKeyDown: keyCode -- " + keyCode + " KeyEvent.KEYCODE_HOME");
				return super.onKeyDown(keyCode, event);

			case KeyEvent.KEYCODE_APP_SWITCH:
				AppLog.e("", "onKeyDown: keyCode -- " + keyCode + " KeyEvent.KEYCODE_APP_SWITCH");
				return super.onKeyDown(keyCode, event);

			// Back finishes with a null result and returns false instead of running the default
			// back handling.
			case KeyEvent.KEYCODE_BACK:
				AppLog.e("", "onKeyDown: keyCode -- " + keyCode + " KeyEvent.KEYCODE_BACK");
				returnResult(null);
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The cast assumes every event's new value is an Integer.
		int status = (Integer)event.getNewValue();
		// Status events are ignored while another activity is on top, so the dialogs appear only
		// on this screen.
		if(!isTopActivity(SearchDeviceActivity.class, context)){
			return;
		}
		AppLog.d("propertyChange", "SearchDeviceActivity Status::----->" + status);
		// 4005 shows the Bluetooth-disabled alert; 4006 repeats the checks and listener setup.
		if(status == 4005){
			showMessageDialog(R.string.ALERT,R.string.alart_ble_unable);
		} else if(status == 4006){
			checkBleAndScan();
		}
	}
}
