package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import logging.AppLog;
import no.nordicsemi.android.ble.d_2;
import no.nordicsemi.android.ble.data.Data;
import notifycallback.WriteFailureCallback;
import writecallback.WriteSuccessCallback;

/**
 * 核心 BLE 管理类。
 *
 * 写队列：同一时间只能有一条未结束的 write 操作，
 * 上一条写完成回调后才发起下一条。
 */
public class BleController extends d_2 {
    /**
     * Must stay above the UUID fields: field initializers run in textual order, and the three
     * below read from uuids.
     */
    private BleUuids uuids = new BleUuids();

    private UUID serviceUuid = UUID.fromString(uuids.serviceUuid);
    private UUID writeCharUuid = UUID.fromString(uuids.writeCharUuid);
    private UUID notifyCharUuid = UUID.fromString(uuids.notifyCharUuid);

    private BluetoothGattCharacteristic writeCharacteristic = null;
    private BluetoothGattCharacteristic notifyCharacteristic = null;

    private DataCallback dataCallback;

    private ConnectCallback connectCallback;

    //写队列，保证同一时间只能一个 write 操作
    ArrayList<Data> pendingData = new ArrayList<>();

    /**
     * Callbacks are not null-checked here, so a null dataCallback only fails once a notification
     * arrives with an empty queue.
     */
    public BleController(Context context, DataCallback dataCallback) {
        super(context);
        this.dataCallback = dataCallback;
    }


    private boolean serviceSupported = false;

    private BluetoothDevice bluetoothDevice = null;

    public void connectDevice(BluetoothDevice bluetoothDevice) {
        // Only a missing or different device (by address) starts a connection; the same device
        // again returns without reconnecting.
        if (this.bluetoothDevice == null || !this.bluetoothDevice.getAddress().equals(bluetoothDevice.getAddress())) {
            this.bluetoothDevice = bluetoothDevice;
        } else {
            return;
        }
        connect();
    }

    public void disconnectDevice() {
        // Clearing the device first makes later connect() calls no-ops and lets connectDevice
        // accept the same device again.
        bluetoothDevice = null;
        d().j();
    }

    public void connect() {
        if (bluetoothDevice == null) return;
        c(bluetoothDevice)
                .L(1)
                .J(5000L)
                .K(false)
                .j();
    }

    @Override
    protected d_2.b_2 h() {
        return new GattCallbacks();
    }

    private class GattCallbacks
            extends d_2.b_2 {

        @Override
        protected void q2() {
        }

        @Override
        protected void S0() {
            // Relies on notifyCharacteristic having been captured by v1 during service discovery.
            BleController.this.p(BleController.this.notifyCharacteristic).j(writeFailureCallback);
            BleController.this.f(BleController.this.notifyCharacteristic).j();
            super.S0();
        }

        @Override
        protected boolean v1(BluetoothGatt gatt) {
            BluetoothGattService mBluetoothGattService = gatt.getService(serviceUuid);
            boolean writeTemp = false;
            if (mBluetoothGattService != null) {
                writeCharacteristic = mBluetoothGattService.getCharacteristic(writeCharUuid);
                notifyCharacteristic = mBluetoothGattService.getCharacteristic(notifyCharUuid);
            }
            if (writeCharacteristic != null) {
                int properties = writeCharacteristic.getProperties();
                if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    writeTemp = true;
                }
            }

            // True only when both characteristics exist and the write characteristic advertises
            // PROPERTY_WRITE; a write-without-response-only characteristic gives false.
            serviceSupported = writeCharacteristic != null && notifyCharacteristic != null && writeTemp;
            Log.e("BleController", "isRequiredServiceSupported:" + serviceSupported);
            return serviceSupported;
        }
    }

    /**
     * 加入队列
     */
    public void enqueueData(Data data, ConnectCallback connectCallback) {
        // Only the item that makes the queue non-empty starts a write; later items wait until the
        // success callback drains the head. Each call replaces connectCallback, so the latest
        // caller is told about every completed write.
        pendingData.add(data);
        this.connectCallback = connectCallback;
        if (pendingData.size() == 1) {
            writeData(data);
        }
    }

    private void writeData(Data data) {
        // With no write characteristic nothing is sent and the item stays at the head, so later
        // enqueues only append until writeNextPending is called.
        if (writeCharacteristic != null) {
            AppLog.d("writeData", "writeData:" + data);
            s(writeCharacteristic, data)
                    .L(writeSuccessCallback)
                    .j();
        }
    }

    /**
     * Resends the current head without removing it; does nothing on an empty queue.
     */
    public void writeNextPending() {
        //如果最后一条指令已执行，那么在回调中可以继续写之前指令
        if (pendingData.size() > 0) {
            writeData(pendingData.get(0));
        }
    }

    /**
     * The head is the data just written, so it must be removed before writeNextPending, or the
     * same packet is sent again.
     */
    private final WriteSuccessCallback writeSuccessCallback = (device, data) -> {
        connectCallback.onDeviceReady(device);

        pendingData.remove(0);
        writeNextPending();
    };

    /**
     * Forwards incoming data to onNotificationData.
     */
    private final WriteFailureCallback writeFailureCallback = (device, data) -> {
        onNotificationData(device, data);
    };

    private void onNotificationData(BluetoothDevice device, Data data) {
        AppLog.d("notificationDataCallback", data.toString());

        // Data arriving while writes are still queued is logged but not passed to dataCallback.
        if (pendingData.size() == 0) {
            dataCallback.onDataReceived(device, data);
        }
    }

    //发送回调接口
    public interface ConnectCallback {
        void onDeviceReady(BluetoothDevice device);
    }

    //    接收回调
    public interface DataCallback {
        void onDataReceived(BluetoothDevice device, Data data);
    }

}
