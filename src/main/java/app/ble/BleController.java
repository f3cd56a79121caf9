/*
 * Manages one BLE connection through the Nordic BleManager. It connects to a chosen device, checks
 * during service discovery for a writable write characteristic and a notify characteristic, and
 * then enables notifications. Outgoing Data goes through pendingData, a FIFO list whose head is
 * the write in flight; the success and failure callbacks remove the head and start the next write.
 * Incoming notifications reach the DataCallback only while that list is empty, and a disconnect
 * clears the list.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import util.AppLog;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.FailCallback;

/**
 * 核心 BLE 管理类。
 *
 * 写队列：同一时间只能有一条未结束的 write 操作，
 * 上一条写完成回调后才发起下一条。
 */
public class BleController extends BleManager {
    private BleUuids uuids = new BleUuids();

    /**
     * Parsed once at construction from the strings in BleUuids; a malformed string would throw
     * IllegalArgumentException here.
     */
    private UUID serviceUuid = UUID.fromString(uuids.serviceUuid);
    private UUID writeCharUuid = UUID.fromString(uuids.writeCharUuid);
    private UUID notifyCharUuid = UUID.fromString(uuids.notifyCharUuid);

    /**
     * Both are set only by isRequiredServiceSupported and stay null until a matching service has
     * been discovered.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;
    private BluetoothGattCharacteristic notifyCharacteristic = null;

    private DataCallback dataCallback;

    private WriteCallback writeCallback;

    //写队列，保证同一时间只能一个 write 操作
    ArrayList<Data> pendingData = new ArrayList<>();

    public BleController(Context context, DataCallback dataCallback) {
        super(context);
        this.dataCallback = dataCallback;
    }


    private boolean serviceSupported = false;

    private BluetoothDevice bluetoothDevice = null;

    public void connectDevice(BluetoothDevice bluetoothDevice) {
        // Calling again with the same address returns without a second connection attempt. A
        // different device replaces the stored one before connecting.
        if (this.bluetoothDevice == null || !this.bluetoothDevice.getAddress().equals(bluetoothDevice.getAddress())) {
            this.bluetoothDevice = bluetoothDevice;
        } else {
            return;
        }
        connect();
    }

    public void disconnectDevice() {
        // Clearing the device first makes a later connect() return without doing anything until
        // connectDevice is called again.
        bluetoothDevice = null;
        disconnect().enqueue();
    }

    public void connect() {
        if (bluetoothDevice == null) return;
        // Retries once after a failure, gives each attempt 5000 ms and connects directly rather
        // than through auto-connect.
        connect(bluetoothDevice)
                .retry(1)
                .timeout(5000L)
                .useAutoConnect(false)
                .enqueue();
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        return new GattCallbacks();
    }

    private class GattCallbacks
            extends BleManager.BleManagerGattCallback {

        /**
         * Called on every disconnect: writes still queued were for the lost link.
         */
        @Override
        protected void onServicesInvalidated() {
            pendingData.clear();
        }

        @Override
        protected void initialize() {
            // Relies on notifyCharacteristic having been captured by isRequiredServiceSupported during service discovery.
            BleController.this.setNotificationCallback(BleController.this.notifyCharacteristic).with(notificationCallback);
            BleController.this.enableNotifications(BleController.this.notifyCharacteristic).enqueue();
            super.initialize();
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            boolean writable = false;
            // Both references are reset first, so a discovery that lacks the service keeps no
            // characteristic from an earlier link.
            writeCharacteristic = null;
            notifyCharacteristic = null;
            if (service != null) {
                writeCharacteristic = service.getCharacteristic(writeCharUuid);
                notifyCharacteristic = service.getCharacteristic(notifyCharUuid);
            }
            if (writeCharacteristic != null) {
                int properties = writeCharacteristic.getProperties();
                // A characteristic without the PROPERTY_WRITE bit is rejected, even if it allows
                // write without response.
                if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    writable = true;
                }
            }

            serviceSupported = writeCharacteristic != null && notifyCharacteristic != null && writable;
            Log.e("BleController", "isRequiredServiceSupported:" + serviceSupported);
            return serviceSupported;
        }
    }

    /**
     * 加入队列
     */
    public void enqueueData(Data data, WriteCallback writeCallback) {
        // Only the item that makes the queue non-empty starts a write; later items wait until the
        // success callback drains the head. Each call replaces writeCallback, so the latest
        // caller is told about every completed write.
        pendingData.add(data);
        this.writeCallback = writeCallback;
        if (pendingData.size() == 1) {
            writeData(data);
        }
    }

    private void writeData(Data data) {
        // With no write characteristic nothing is sent and no callback fires, so the item stays at
        // the head of the queue.
        if (writeCharacteristic != null) {
            AppLog.d("writeData", "writeData:" + data);
            writeCharacteristic(writeCharacteristic, data)
                    .with(writeSuccessCallback)
                    .fail(writeFailedCallback)
                    .enqueue();
        }
    }

    public void writeNextPending() {
        //如果最后一条指令已执行，那么在回调中可以继续写之前指令
        if (pendingData.size() > 0) {
            // Writes the head without removing it; only the success and failure callbacks remove
            // items.
            writeData(pendingData.get(0));
        }
    }

    private final DataSentCallback writeSuccessCallback = (device, data) -> {
        // enqueueData sets writeCallback before any write can start. The caller is told before the
        // head is removed, so the queue still holds the finished write during the callback.
        writeCallback.onDataSent(device);

        pendingData.remove(0);
        writeNextPending();
    };

    /**
     * A failed write is dropped like a sent one, so the queue moves on. A write cut off by a lost
     * link fails after onServicesInvalidated has emptied the queue.
     */
    private final FailCallback writeFailedCallback = (device, status) -> {
        // The size check keeps remove(0) from throwing when the list is already empty.
        if (pendingData.size() > 0)
            pendingData.remove(0);
        writeNextPending();
    };

    private final DataReceivedCallback notificationCallback = (device, data) -> {
        onNotificationData(device, data);
    };

    private void onNotificationData(BluetoothDevice device, Data data) {
        AppLog.d("notificationDataCallback", data.toString());

        // Notifications that arrive while a write is queued or in flight are logged but not
        // forwarded.
        if (pendingData.size() == 0) {
            dataCallback.onDataReceived(device, data);
        }
    }

    //发送回调接口
    public interface WriteCallback {
        void onDataSent(BluetoothDevice device);
    }

    //    接收回调
    public interface DataCallback {
        void onDataReceived(BluetoothDevice device, Data data);
    }

}
