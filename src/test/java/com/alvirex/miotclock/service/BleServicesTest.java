/*
 * Runs the background services under Robolectric with a plain Application. One test checks that
 * the tick service drives the shared BLE manager's timer once a second through a 1 to 20 cycle and
 * stops when destroyed. Another checks that the boot-start service runs in the foreground on its
 * own channel. The last checks that preparing the manager starts that keeper service and schedules
 * a repeating alarm, and that the alarm's intent, handed to AlarmReceiver, starts the tick service
 * again.
 */
package com.alvirex.miotclock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alvirex.miotclock.model.DeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.clock.ble.ClockBleManager;
import callback.ClockListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleServicesTest {

    @Test
    public void ticksCountOneToTwentyAndWrap() {
        ClockBleManager manager = ClockBleManager.getInstance();
        // Selecting no clock keeps the ticks from acting on a clock left selected by another test.
        manager.selectDevice(null);
        // onTimerTick lists the clocks on every tick but 10; on 20 as the time-check list
        List<Boolean> ticks = new ArrayList<>();
        // The manager is a singleton, so the listener is registered under a key and removed by
        // that key at the end.
        manager.addListener("ticks", new ClockListener() {
            @Override
            public void onDeviceListChanged(List<DeviceModel> devices, boolean timeCheck) {
                ticks.add(timeCheck);
            }

            @Override
            public void onDeviceUpdated(int index, DeviceModel device) {
            }
        });
        ServiceController<BleAdvService> service = Robolectric.buildService(BleAdvService.class).create();
        // Twenty seconds of main-looper time give ticks 1 through 20 and then a wrapped 1, as the
        // expected list bears out. Tick 10 lists nothing, so the callbacks are 9 and 9 false, then
        // true for tick 20, then false for the wrapped 1.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // a destroyed service ticks no more
        service.destroy();
        // Five more seconds after destroy would add entries if the timer were still running, and
        // the size check below would then fail.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        manager.removeListener("ticks");

        List<Boolean> expected = new ArrayList<>(Collections.nCopies(18, false));
        expected.add(true);
        expected.add(false);
        assertEquals(expected, ticks);
    }

    @Test
    public void bootstartServiceRunsInTheForegroundOnItsChannel() {
        // Only create is run, so the service must call startForeground from onCreate.
        BootstartService service = Robolectric.buildService(BootstartService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The channel id used is the package name, and that channel must already be registered
        // with the NotificationManager.
        assertEquals(service.getPackageName(), notification.getChannelId());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(service.getPackageName()));
    }

    @Test
    public void prepareStartsTheKeeperAndAnAlarmThatRestartsTheTickService() {
        Application app = RuntimeEnvironment.getApplication();
        // Prepare has two effects on the application: it starts BootstartService and it schedules
        // an alarm with the AlarmManager.
        ClockBleManager.getInstance().prepare(app);
        assertEquals(BootstartService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // A positive interval shows that the alarm is a repeating one, not a single shot.
        assertTrue(alarm.getIntervalMs() > 0);
        // The intent saved in the alarm's PendingIntent is delivered to the receiver by hand,
        // because Robolectric does not fire alarms itself.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        assertEquals(BleAdvService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
