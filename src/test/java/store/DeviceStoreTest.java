/*
 * Robolectric tests of DeviceStore against the database. A clock and its alarms are saved, the
 * database is set up again, and they are read back through reload. Later saves replace rows by mac
 * and alarm code, remove takes a clock away with its alarms, and an older database file is
 * upgraded to gain a column without losing its rows. Each test calls init first, since every test
 * runs in a new application.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.model.DeviceModel;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import device.DeviceDatabase;
import device.DeviceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStoreTest {
    /**
     * Every clock and alarm here shares this mac, which is how the alarms come back in the clock's
     * alarmList.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    // Opens the database as MyApplication does; a second call drops what the first one held.
    private void init() {
        FlowManager.init(new FlowConfig.Builder(context).build());
    }

    private static DeviceModel clock(String name) {
        DeviceModel m = new DeviceModel();
        m.mac = MAC;
        m.clockName = name;
        // Non-zero and true values, so a column lost on the way fails its assert.
        m.productId = 2;
        m.lighteness = 7;
        m.secondHandSwStat = true;
        m.timerInfo = "00:05:00";
        return m;
    }

    private static AlarmModel alarm(int code, String time) {
        AlarmModel a = new AlarmModel();
        a.mac = MAC;
        a.code = code;
        a.alarmStat1 = true;
        a.alarmTime1 = time;
        a.alarmRepeat = "1111100";
        return a;
    }

    @Test
    public void clockAndAlarmsSurviveARestartAndUpdateByMacAndCode() {
        init();
        DeviceStore.getInstance().saveDevice(clock("Bedroom"));
        DeviceStore.getInstance().saveAlarm(alarm(1, "07:00;AM"));
        DeviceStore.getInstance().saveAlarm(alarm(2, "09:30;PM"));

        // The second init makes reload read back from the file rather than from what the first
        // held.
        init();
        List<DeviceModel> devices = DeviceStore.getInstance().reload();
        assertEquals(1, devices.size());
        DeviceModel back = devices.get(0);
        assertEquals("Bedroom", back.clockName);
        assertEquals(2, back.productId);
        assertEquals(7, back.lighteness);
        assertTrue(back.secondHandSwStat);
        assertEquals("00:05:00", back.timerInfo);
        assertEquals(2, back.alarmList.size());
        // Alarms compare through AlarmModel's equals and come back in the order saved, code 1 then
        // code 2.
        assertEquals(alarm(1, "07:00;AM"), back.alarmList.get(0));
        assertEquals(alarm(2, "09:30;PM"), back.alarmList.get(1));

        DeviceStore.getInstance().save(clock("Kitchen"));
        // Same mac and alarm code 2, so both calls replace rows: one clock and two alarms remain,
        // the second now at 10:00;PM.
        DeviceStore.getInstance().storeAlarm(alarm(2, "10:00;PM"));
        DeviceStore.getInstance().reload();
        // getDevices gives the list the reload just filled.
        devices = DeviceStore.getInstance().getDevices();
        assertEquals(1, devices.size());
        assertEquals("Kitchen", devices.get(0).clockName);
        assertEquals(2, devices.get(0).alarmList.size());
        assertEquals("10:00;PM", devices.get(0).alarmList.get(1).alarmTime1);
    }

    @Test
    public void removeDeletesTheClockAndItsAlarms() {
        init();
        DeviceStore.getInstance().saveDevice(clock("Bedroom"));
        DeviceStore.getInstance().saveAlarm(alarm(1, "07:00;AM"));

        DeviceStore.getInstance().remove(MAC);
        assertTrue(DeviceStore.getInstance().reload().isEmpty());
        // Stored again, the clock finds no alarm rows left under its mac.
        DeviceStore.getInstance().saveDevice(clock("Bedroom"));
        assertTrue(DeviceStore.getInstance().reload().get(0).alarmList.isEmpty());
    }

    @Test
    public void anOlderDatabaseGainsSecondHandSwStatAndKeepsItsRows() {
        init();
        // Dropping the column from the current creation query gives the older table; if the
        // adapter's query text changes, the replace removes nothing.
        String create = FlowManager.getModelAdapter(DeviceSettings.class).getCreationQuery().replace(", `secondHandSwStat` INTEGER", "");
        // NAME + ".db" is the file name DatabaseDefinition.open hands to SQLiteOpenHelper, so the
        // store later opens this same file.
        SQLiteDatabase old = context.openOrCreateDatabase(DeviceDatabase.NAME + ".db", 0, null);
        old.execSQL(create);
        old.execSQL("INSERT INTO `Device`(`mac`,`clockName`,`timerInfo`) VALUES (?,?,?)",
                new Object[]{MAC, "Old", "00:00:00"});
        // One version below makes SQLiteOpenHelper call onUpgrade from VERSION - 1 to VERSION,
        // which runs any migrations added for VERSION before createTables.
        old.setVersion(DeviceDatabase.VERSION - 1);
        old.close();

        DeviceModel kept = DeviceStore.getInstance().reload().get(0);
        assertEquals("Old", kept.clockName);
        kept.secondHandSwStat = true;
        DeviceStore.getInstance().saveDevice(kept);
        assertTrue(DeviceStore.getInstance().reload().get(0).secondHandSwStat);
    }
}
