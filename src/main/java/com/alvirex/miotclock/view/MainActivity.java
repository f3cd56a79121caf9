/*
 * Lists saved clocks, asks for location and then Bluetooth permissions, starts BLE work and opens
 * a clock when its row is tapped. Once permissions are held, initBle registers this activity with
 * ClockBleManager, starts BleAdvService and begins scanning; scan results come back through
 * onDeviceListChanged and are merged with the devices saved in DeviceStore. onStart and
 * onActivityResult refresh the same devices list from the store, and every change is followed by
 * setDevices or notifyDataSetChanged on the adapter. Tapping an online device opens ClockActivity
 * at once for advertising devices, or connects first under a five-second timeout that retries
 * once.
 */
package com.alvirex.miotclock.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.YAlertDialog;
import com.alvirex.miotclock.R;
import com.alvirex.miotclock.model.DeviceModel;
import com.alvirex.miotclock.service.BleAdvService;
import com.alvirex.miotclock.view.activity.ClockActivity;
import com.alvirex.miotclock.view.base.BaseActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import adapter.DeviceAdapter;

import app.clock.ble.ClockBleManager;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.permission.PermissionRequest;
import app.recyclerview.callbacks.OnItemClickListener;

import callback.BleCallback;
import callback.ClockListener;

import util.AppLog;

import store.DeviceStore;

import androidx.core.app.ActivityCompat;

public class MainActivity extends BaseActivity implements View.OnClickListener, PropertyChangeListener, ClockListener {
    private String tag = MainActivity.class.getSimpleName();
    private RelativeLayout emptyLayout, notEmptyLayout;
    private RecyclerView deviceRecycler;
    private DeviceAdapter adapter;
    private List<DeviceModel> devices = new ArrayList<DeviceModel>();
    private Activity activity = this;
    /**
     * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
     * never exits.
     */
    private long lastBackPressTime;

    /**
     * The request in progress; each new request replaces it, and activity and permission results
     * are forwarded to it.
     */
    private PermissionRequest permissionRequest;

    /**
     * Created on demand by startConnectTimeout, then cancelled and cleared by cancelConnectTimer,
     * since a cancelled Timer can't take new tasks.
     */
    public Timer timer = null;
    /**
     * Reconnects tried in the current connect attempt, 0 or 1; set back to 0 on the final timeout
     * and by cancelConnectTimer.
     */
    public int retryCount = 0;

    /**
     * Latest DeviceStore list, refreshed by loadDevices and updateDevice; mergeDbDevices uses it
     * to keep only saved clocks from a scan.
     */
    private List<DeviceModel> savedDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adjustStatusBarLayout();

        activity = this;

        emptyLayout = (RelativeLayout) findViewById(R.id.ll_empty);
        notEmptyLayout = (RelativeLayout) findViewById(R.id.ll_notempty);

        findViewById(R.id.btn_add).setOnClickListener(this);
        deviceRecycler = (RecyclerView) findViewById(R.id.rv_device_list);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        deviceRecycler.setLayoutManager(llm);

        DeviceStore.getInstance().reload();
        devices = DeviceStore.getInstance().getDevices();

        // The cast needs getDevices to return an ArrayList; any other List type throws
        // ClassCastException here.
        adapter = new DeviceAdapter(context, (ArrayList<DeviceModel>) devices);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position, Object data) {
                DeviceModel device = devices.get(position);

                try {
                    if (device.online) {
                        AppLog.d(tag, "Click Online");
                        // Advertising devices need no connection and open straight away; the
                        // others are connected first.
                        if (device.isAdv) {
                            ClockBleManager.getInstance().selectDevice(device);
                            openClock(device);
                        } else {
                            // Ignores the tap while ClockBleManager reports a connect under way,
                            // so no second dialog or timeout chain starts.
                            if (ClockBleManager.getInstance().isConnectStarted()) {
                                return;
                            }

                            AlertDialog progressDialog = YAlertDialog.create(context, getResources().getString(R.string.connecting));
                            progressDialog.show();

                            // One-shot listener: on status 2200 it unregisters itself and sends
                            // the time setting, and only that call's success stops the timeout,
                            // closes the dialog and opens ClockActivity. Other statuses are
                            // ignored; if no success comes, the timeout removes the listener and
                            // ends the attempt.
                            PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
                                @Override
                                public void propertyChange(PropertyChangeEvent event) {
                                    int status = (Integer) event.getNewValue();
                                    if (status == 2200) {
                                        AppLog.d(tag, "propertyChange->CODE_CONN_DEV_SUCCESS");

                                        ClockBleManager.getInstance().removePropertyChangeListener(this);
                                        ClockBleManager.getInstance().setTimeSetting(new BleCallback() {
                                            @Override
                                            public void onFailed(int code, String msg) {
                                            }

                                            @Override
                                            public void onSuccess(Object o) {
                                                // Cancelling here matters: a timer left running
                                                // would still fire, reconnect and later disconnect
                                                // with a failure toast.
                                                cancelConnectTimer();
                                                if (progressDialog.isShowing()) progressDialog.dismiss();

                                                Intent it = new Intent(context, ClockActivity.class);
                                                it.putExtra("productId", device.productId);
                                                it.putExtra("hasTemperature", device.hasTemperature);
                                                startActivity(it);
                                            }
                                        });
                                    }
                                }
                            };

                            // Arms the timeout before registering and connecting, so the attempt
                            // is bounded even if connect never reports back.
                            startConnectTimeout((Activity) context, progressDialog, propertyChangeListener);
                            ClockBleManager.getInstance().addPropertyChangeListener(propertyChangeListener);
                            ClockBleManager.getInstance().connect(device, progressDialog);
                        }
                    } else {
                        AppLog.d(tag, "Click Offline");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        deviceRecycler.setAdapter(adapter);

        showEmptyState(devices.isEmpty());

        ClockBleManager.getInstance().addPropertyChangeListener(this);

        // Location is asked first; Bluetooth is requested once location is granted or already
        // held, and initBle runs after that.
        if (PermissionHelper.isMissingLocationPermissions(activity)) {
            requestLocationPermission(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    AppLog.d("", "loc onGranted");

                    requestBlePermission();
                }

                @Override
                public void onDenied() {
                    AppLog.d("", "loc onDenied");

                    showLocationRationale();
                }

                @Override
                public void onRationaleNeeded(String[] permissions) {
                    AppLog.d("", "loc onShowRationale " + Arrays.toString(permissions));

                    PermissionHelper.requestLocationPermissions(activity);
                }
            });
        } else {
            requestBlePermission();
        }
    }

    /**
     * Asks for scan, connect and advertise under request code 6, or goes straight to initBle when
     * none is missing. A denial shows a rationale whose Confirm asks again and whose Cancel closes
     * the activity.
     */
    private void requestBlePermission() {
        if (PermissionHelper.isMissingBluetoothPermissions(activity)) {
            permissionRequest = PermissionRequest
                    .with(activity).setRequestCode(6)
                    .setPermissions(
                            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_ADVERTISE
                    )
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            AppLog.d("", "onGranted");
                            initBle();
                        }

                        @Override
                        public void onDenied() {
                            AppLog.d("", "onDenied");

                            showBleRationale();
                        }


                        @Override
                        public void onRationaleNeeded(String[] permissions) {
                            AppLog.d("", "onShowRationale");

                            // The repeat after a rationale asks only for scan and connect, and
                            // goes through ActivityCompat with the same code 6.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 6);
                        }
                    }).request();
        } else {
            initBle();
        }
    }

    /**
     * Below Android M runtime permissions don't exist, so callback hears granted at once and true
     * is returned. From M on, the request is started and false means the answer comes later
     * through callback; onCreate ignores the return value.
     */
    private boolean requestLocationPermission(Activity activity, final PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionRequest = PermissionRequest
                    .with(activity).setRequestCode(0)
                    .setPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            AppLog.d("", "onGranted");

                            callback.onGranted();
                        }

                        @Override
                        public void onDenied() {
                            AppLog.d("", "onDenied");

                            callback.onDenied();
                        }

                        @Override
                        public void onRationaleNeeded(String[] permissions) {
                            AppLog.d("", "onShowRationale");

                            callback.onRationaleNeeded(permissions);
                        }
                    }).request();

            return false;
        } else {
            callback.onGranted();
        }

        return true;
    }

    private void openClock(DeviceModel device) {
        // Sends the time sync (the connect handshake) without waiting for its answer before
        // opening the clock.
        ClockBleManager.getInstance().setTimeSetting(null);
        Intent it = new Intent(context, ClockActivity.class);
        it.putExtra("productId", device.productId);
        it.putExtra("hasTemperature", device.hasTemperature);
        startActivity(it);
    }

    private void showBleRationale() {
        try {
            PermissionHelper.showAlertDialog(activity, R.string.Remind, R.string.ble_per, R.string.Confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestBlePermission();
                }
            }, R.string.Cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLocationRationale() {
        try {
            PermissionHelper.showAlertDialog(activity, R.string.Remind, R.string.location_per, R.string.Confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the Bluetooth rationale, Confirm opens the app's system settings
                    // instead of asking again.
                    PermissionRequest.openAppSettings(activity);
                }
            }, R.string.Cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges a scan into devices, and only when saved devices exist and no connect is running.
     * Example: saved {A, B}, devices {A, B}, scan {B, C}: retainAll leaves {B}; B in devices is
     * replaced by the scanned B carrying the saved name, A is marked offline if needReplace, and C
     * is dropped. Scanned devices not already in devices are never added here.
     */
    private void mergeDbDevices(List<DeviceModel> resultList, boolean needReplace) {
        if (savedDevices != null && !savedDevices.isEmpty()) {
            if (!ClockBleManager.getInstance().isConnectStarted()) {
                // retainAll changes the caller's list in place and matches by DeviceModel.equals.
                resultList.retainAll(savedDevices);

                if (!resultList.isEmpty() ) {
                    for (int i = 0; i < devices.size(); i++) {
                        DeviceModel item = devices.get(i);
                        int index = resultList.indexOf(item);
                        if (index != -1) {
                            DeviceModel resultModel = resultList.get(index);
                            int saveIndex = savedDevices.indexOf(item);
                            if (saveIndex != -1) {
                                // The saved name wins over whatever name the scanned model
                                // carries.
                                resultModel.setClockName(savedDevices.get(saveIndex).getClockName());
                            }
                            item = resultModel;
                        } else {
                            if (needReplace) {
                                item.online = false;
                            }
                        }

                        devices.set(i, item);
                    }
                }else{
                    // No saved device was in this scan: with needReplace, the list falls back to
                    // the saved devices as the store holds them, online flags included.
                    if (needReplace) {
                        devices.clear();
                        devices.addAll(savedDevices);
                    }
                }
            }
        }
    }

    /**
     * Drops entries that are no longer stored and takes the stored name for the others; new
     * stored devices are not added here. An empty store shows the empty state but leaves devices
     * as they are.
     */
    private void loadDevices() {
        DeviceStore.getInstance().reload();

        List<DeviceModel> dbList = DeviceStore.getInstance().getDevices();
        // savedDevices takes the fresh list even when it is empty, and mergeDbDevices then skips
        // merging until the store has devices again.
        savedDevices = dbList;

        if (dbList == null || dbList.isEmpty()) {
            showEmptyState(true);
        } else {
            AppLog.d(tag, "list:" + dbList.size());

            // Walks backwards so removing an entry doesn't shift the ones still to visit.
            for (int i = devices.size() - 1; i >= 0; i--) {
                DeviceModel item = devices.get(i);
                int index = dbList.indexOf(item);
                if (index == -1) {
                    devices.remove(item);
                } else {
                    item.setClockName(dbList.get(index).getClockName());
                }
            }
            AppLog.d(tag, "updateModel:" + devices.toString());

            adapter.setDevices(devices);
            showEmptyState(false);
        }
    }

    /**
     * Puts resultDevice into devices with the given online flag, set on resultDevice itself. An
     * equal entry is replaced but keeps its current name; otherwise resultDevice is appended.
     * Example: devices [A named "Desk"] and a returned A' give [A' named "Desk"]. With an empty
     * store nothing changes and the empty state shows.
     */
    private void updateDevice(DeviceModel resultDevice, boolean online) {
        DeviceStore.getInstance().reload();

        List<DeviceModel> dbList = DeviceStore.getInstance().getDevices();
        savedDevices = dbList;

        boolean isEmpty = true;

        if (dbList != null && !dbList.isEmpty()) {
            AppLog.d(tag, "()dbList:" + dbList.size());

            int index = devices.indexOf(resultDevice);
            resultDevice.online = online;
            if (index != -1) {
                DeviceModel oldDevice = devices.get(index);
                resultDevice.setClockName(oldDevice.getClockName());
                devices.set(index, resultDevice);
            } else {
                devices.add(resultDevice);
            }
            AppLog.d(tag, "()modelList:" + devices.size());

            adapter.setDevices(devices);
            isEmpty = false;
        }

        showEmptyState(isEmpty);
    }

    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyLayout.setVisibility(View.VISIBLE);
            notEmptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            notEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_add: {
                Intent it = new Intent(context, SearchDeviceActivity.class);
                it.putExtra("request_msg", "Add");
                startActivityForResult(it, 1001);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.d("onActivityResult", "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Only the add screen with result code 101 delivers a device to insert as online. The
        // settings screen hands its device back with result code 111; after a deletion or the Back
        // key it hands back none.
        if (requestCode == 1001 && 101 == resultCode) {
            // Requires a non-null Intent whenever result code 101 comes back.
            final DeviceModel resultDevice = (DeviceModel) data.getSerializableExtra("dev_result");
            if (resultDevice != null && !TextUtils.isEmpty(resultDevice.mac)) {
                updateDevice(resultDevice, true);
            }
        } else if (requestCode == 111 && 111 == resultCode) {
            final DeviceModel resultDevice = (DeviceModel) data.getSerializableExtra("dev_result");
            if (resultDevice != null && !TextUtils.isEmpty(resultDevice.mac)) {
                updateDevice(resultDevice, resultDevice.online);
            }
        }
        // Every result, device or not, is also passed on to the pending permission request.
        if (permissionRequest != null) {
            permissionRequest.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.d("Main", "onStart");
        // Runs on each return to this screen, so a rename saved in the settings screen shows up
        // here.
        loadDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses initBle's registrations, stops BLE and any connect timeout, then unregisters
        // the receivers.
        ClockBleManager.getInstance().removePropertyChangeListener(this);
        ClockBleManager.getInstance().removeListener(getClass().getSimpleName());
        stopBle(this);
        cancelConnectTimer();

        ClockBleManager.getInstance().unregisterReceivers(getApplication());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press goes to handleBackPress; repeats from a held key go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Arms a 5-second timeout on the shared Timer, with its body run on the UI thread. The first
     * expiry reconnects and arms another; the second disconnects, drops the connect listener,
     * closes the dialog and shows a failure toast. So a stalled connect gives up after about 10 s
     * with one retry, unless cancelConnectTimer stops it first.
     */
    public void startConnectTimeout(final Activity activity, final AlertDialog dialog, final PropertyChangeListener listener) {
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> {
                    if (retryCount < 1) {
                        retryCount += 1;
                        ClockBleManager.getInstance().reconnect();
                        startConnectTimeout(activity, dialog, listener);
                    } else {
                        retryCount = 0;
                        ClockBleManager.getInstance().disconnect();
                        AppLog.d(tag, "timer:disconnect");

                        ClockBleManager.getInstance().removePropertyChangeListener(listener);

                        dialog.dismiss();
                        Toast.makeText(activity, R.string.connect_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 1000 * 5);
    }

    /**
     * Two presses within 2 s exit: the first shows a toast and records the time. Example: presses
     * at 10 000 ms and 11 500 ms differ by 1 500, not over 2 000, so the second finishes the
     * activity and ends the process with System.exit(1); a gap of 2 500 just shows the toast
     * again.
     */
    public void handleBackPress() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(context, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(1);
        }
    }

    public void startBleService(Context context) {
        // prepare runs before the service is started, so ClockBleManager is set up ahead of the
        // first onTimerTick.
        ClockBleManager.getInstance().prepare(context);

        Intent intent = new Intent(context, BleAdvService.class);
        context.startService(intent);
    }

    public void cancelConnectTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // With no timer this only resets retryCount; it runs on connect success and in onDestroy.
        retryCount = 0;
    }

    /**
     * Registers this activity with ClockBleManager and starts BleAdvService whether or not
     * Bluetooth is usable. Scanning starts only when Bluetooth is on and BLE is supported;
     * otherwise an alert says which is missing.
     */
    public void initBle() {
        ClockBleManager.getInstance().attach(this);
        ClockBleManager.getInstance().initialize(context.getApplicationContext(), new BleCallback() {
            @Override
            public void onFailed(int code, String msg) {
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
        ClockBleManager.getInstance().registerReceivers(getApplication());
        ClockBleManager.getInstance().addListener(getClass().getSimpleName(), this);

        startBleService(this);

        if (!ClockBleManager.isBluetoothEnabled()) {
            showMessageDialog(R.string.ALERT, R.string.alart_ble_unable);
        } else {
            if (!ClockBleManager.isBleSupported(context)) {
                showMessageDialog(R.string.ALERT, R.string.alart_not_support_ble_adv);
                return;
            }

            ClockBleManager.getInstance().startScan();
        }
    }

    public void stopBle(Context context) {
        try {
            ClockBleManager.getInstance().stop(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceListChanged(List<DeviceModel> list, boolean needReplace) {
        // mergeDbDevices edits devices in place, so the adapter is refreshed after every callback,
        // whether anything changed or not.
        mergeDbDevices(list, needReplace);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceUpdated(int status, DeviceModel device) {

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        int status = (Integer) event.getNewValue();

        // Status events are ignored unless this screen is on top.
        if(!isTopActivity(MainActivity.class, context)){
            return;
        }

        AppLog.d("", "Main Status::----->" + status);

        // 4005 shows the same Bluetooth-unavailable alert that initBle shows when Bluetooth is
        // off.
        if (status == 4005) {
            showMessageDialog(R.string.ALERT, R.string.alart_ble_unable);
        }
    }
}
