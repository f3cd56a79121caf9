package device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alvirex.miotclock.model.DeviceModel;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import store.DeviceStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceAdapterTest {
    @Test
    public void onlyAPositiveStoredIdExists() {
        Context context = RuntimeEnvironment.getApplication();
        FlowManager.init(new FlowConfig.Builder(context).build());
        DeviceModel clock = new DeviceModel();
        clock.mac = "AA:BB:CC:DD:EE:01";
        DeviceStore.getInstance().saveDevice(clock);
        // A row stored under id 0 all the same.
        SQLiteDatabase raw = context.openOrCreateDatabase(DeviceDatabase.NAME + ".db", 0, null);
        raw.execSQL("INSERT INTO `Device`(`id`,`mac`) VALUES (?,?)", new Object[]{0, "AA:BB:CC:DD:EE:00"});
        raw.close();

        DeviceSettings row = new DeviceSettings();
        row.id = 1;
        assertTrue(FlowManager.g(DeviceSettings.class).g(row, FlowManager.getDatabase()));
        row.id = 0;
        assertFalse(FlowManager.g(DeviceSettings.class).g(row, FlowManager.getDatabase()));
    }
}
