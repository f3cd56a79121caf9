/*
 * Runs a one-second loop on a Handler and hands each counter value to ClockBleManager.onTimerTick.
 * onCreate posts the first message, each handled message posts the next one a second later, and
 * onDestroy removes the pending one to end the loop. Binding is refused, so the service runs only
 * when started.
 */
package com.alvirex.miotclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

import app.clock.ble.ClockBleManager;

import util.AppLog;

public class BleAdvService extends Service {

    private AtomicInteger counter = new AtomicInteger(0);

    // Ticks once a second, counting from 1 to 20 and then starting over.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int countVal = counter.incrementAndGet();

                if (countVal == 20) {
                    counter.set(0);
                }

                sendValue(countVal);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }

        private void sendValue(int value) {
            try {
                ClockBleManager.getInstance().onTimerTick(value);
            } catch (Exception e) {
                // A failing tick is only logged, so the loop goes on and the next message is still
                // posted.
                AppLog.d("Exception", e.getMessage());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        // Ends the loop, so a later instance's loop is the only one.
        handler.removeMessages(1);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 0, startId);
    }
}
