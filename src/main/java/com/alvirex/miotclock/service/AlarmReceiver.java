/*
 * Starts BleAdvService on every broadcast this receiver gets, ignoring the intent's action and
 * extras.
 */
package com.alvirex.miotclock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BleAdvService.class));
    }

}
