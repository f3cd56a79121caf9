/*
 * Walks the app through one session on a simulated phone. A clock advertises, MainActivity opens
 * the search screen, the found clock is picked, the result goes back to MainActivity, and
 * ClockActivity's tabs are opened, each screen drawn to a PNG. Time moves by idling the main
 * looper in one-second steps, and before each screen acts the shadow activity manager is told that
 * it is on top.
 */
package com.alvirex.miotclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirex.miotclock.view.MainActivity;
import com.alvirex.miotclock.view.SearchDeviceActivity;
import com.alvirex.miotclock.view.SearchDeviceActivityTest;
import com.alvirex.miotclock.view.activity.ClockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import util.HexUtil;

/**
 * The host's part and no more: Robolectric builds MyApplication and launches MainActivity, with
 * Bluetooth on and permissions granted; one advertising clock is on the air. It adds the clock
 * through the add screen, opens it and draws each screen into target/screens/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    // 662A, the clock's MAC, then its advertised state.
    private static final String STATE = "662A" + MAC.replace(":", "") + "006433DF0202050709" + "1BDE30003E00" + "3FFF";

    @Test
    public void start() throws Exception {
        SearchDeviceActivityTest.bluetoothReady();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The clock is on the air before MainActivity starts, so the first scan can hear it.
        onAir(adapter);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        onTop(main);
        idle(1);
        draw(main, "main");

        main.findViewById(R.id.btn_add).performClick();
        // The add button starts the search screen for a result, and that intent is reused to build
        // SearchDeviceActivity.
        Intent toSearch = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, toSearch).setup().get();
        onTop(search);
        idle(21); // the scan restarts every 20 s and hears the clock again
        draw(search, "search");

        ListView found = search.findViewById(R.id.lv_new_devices);
        // Clicking the first row of the new-devices list picks the advertising clock.
        found.performItemClick(found.getChildAt(0), 0, 0);
        Thread.sleep(1500); // the time sync is advertised for a second on a real timer
        idle(1);
        onTop(main);
        // The search screen's result code and intent are handed to MainActivity by hand through
        // its shadow.
        shadowOf(main).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Twenty one-second steps let the main screen take in the added clock before it is drawn.
        idle(20);
        draw(main, "main-clock");

        RecyclerView clocks = main.findViewById(R.id.rv_device_list);
        // The click goes to the row's ll_item_dev view, not to the row itself.
        clocks.getChildAt(0).findViewById(R.id.ll_item_dev).performClick();
        idle(1);
        // The intent the click started is reused to build ClockActivity.
        Activity clock = Robolectric.buildActivity(ClockActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        onTop(clock);
        idle(1);
        draw(clock, "clock-tab");
        // Each tab click is followed by a second of idling, so the tab's content is in place when
        // it is drawn.
        clock.findViewById(R.id.rl_tab_temp).performClick();
        idle(1);
        draw(clock, "clock-temp");
        clock.findViewById(R.id.rl_tab_alarm).performClick();
        idle(1);
        draw(clock, "clock-alarms");
    }

    /** The system's task list names the activity on top, as the screens ask it. */
    private static void onTop(Activity activity) {
        // Each call replaces the whole task list, so only the latest screen is ever reported on
        // top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
    }

    /** The clock advertises its state once more. */
    private static void onAir(BluetoothAdapter adapter) {
        byte[] data = HexUtil.hexToBytes(STATE);
        byte[] record = new byte[data.length + 2];
        // One manufacturer-data structure, as in the manager test's record helper: the length
        // counts the type byte plus the data.
        record[0] = (byte) (data.length + 1);
        record[1] = (byte) 0xFF;
        System.arraycopy(data, 0, record, 2, data.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice(MAC), ScanRecord.parseFromBytes(record), -50, 0L));
    }

    /** Lets the main looper and the tick service's seconds run. */
    private static void idle(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // One-second steps run each second's scheduled work in turn, and the final idle runs
            // whatever those steps posted for now.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void draw(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height would make createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        // Creates target/screens on first use; later calls find it already there.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect; a file with the same
            // name is overwritten on each run.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
