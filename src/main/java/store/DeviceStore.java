/*
 * A single shared instance that copies clocks between the app's DeviceModel objects and
 * DeviceSettings rows, and alarms between AlarmModel and AlarmSettings. getSavedDevices builds a
 * new model for each row and pulls in its alarms through DeviceSettings.getAlarms. Writes look the
 * row up by its key, then update or insert, so saving the same clock twice updates one row instead
 * of adding a second. getDevices returns only the list cached by the last reload, so changes saved
 * later appear there only after reload or refresh.
 */
package store;

import com.alvirex.miotclock.model.AlarmModel;
import com.alvirex.miotclock.model.DeviceModel;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import device.DeviceAdapter;
import device.DeviceSettings;
import device.AlarmSettings;
import device.AlarmSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored clocks and their alarms, kept in the database that MyApplication opens through
 * FlowManager.init. A clock is found by its mac, an alarm by its mac and code.
 */
public class DeviceStore {
    /**
     * Created once when the class loads, so getInstance never returns null.
     */
    private static final DeviceStore instance = new DeviceStore();

    /**
     * Starts empty, so getDevices returns no clocks until the first reload.
     */
    private ArrayList<DeviceModel> devices = new ArrayList<>();

    public static DeviceStore getInstance() {
        return instance;
    }

    /**
     * Reads every stored clock into a new list, which getDevices returns from now on.
     */
    public ArrayList<DeviceModel> reload() {
        // Replaces the reference instead of clearing the list, so a list a caller got earlier
        // keeps its old contents.
        devices = getSavedDevices();
        return devices;
    }

    /**
     * Reloads and discards the returned list.
     */
    public void refresh() {
        reload();
    }

    /**
     * The list of the last reload, not a copy.
     */
    public ArrayList<DeviceModel> getDevices() {
        return devices;
    }

    /**
     * Every stored clock with its alarms, read now.
     */
    public ArrayList<DeviceModel> getSavedDevices() {
        ArrayList<DeviceModel> list = new ArrayList<>();
        // toModel runs one more query per row for its alarms, so N clocks take N + 1 queries.
        List<DeviceSettings> rows = SQLite.select().from(DeviceSettings.class).queryList(FlowManager.getDatabase());
        for (DeviceSettings row : rows) {
            list.add(toModel(row));
        }
        return list;
    }

    /**
     * Updates the row of m's mac, or inserts one. The alarms are stored by saveAlarm.
     */
    public void saveDevice(DeviceModel m) {
        // A new lookup on every save; only the first row of a mac is updated.
        List<DeviceSettings> rows = rowsOf(m.mac);
        DeviceSettings row;
        if (rows.isEmpty()) {
            row = new DeviceSettings();
            // An empty list, so the insert does not also insert alarm rows left under this mac.
            row.alarms = new ArrayList<>();
        } else {
            // An existing row keeps its id, so upsert finds it and updates it.
            row = rows.get(0);
        }
        // Every column is overwritten, so a model field left null or 0 replaces the stored value.
        row.mac = m.mac;
        row.productId = m.productId;
        row.sunsetLight = m.sunsetLight;
        row.isWakeupLight = m.isWakeupLight;
        row.isVoiceControl = m.isVoiceControl;
        row.version = m.version;
        row.hasTemperature = m.hasTemperature;
        row.hasRgbLight = m.hasRgbLight;
        row.hasLightControl = m.hasLightControl;
        row.hasLighteness = m.hasLighteness;
        row.clockName = m.clockName;
        row.is24HourMode = m.is24HourMode;
        row.timerInfo = m.timerInfo;
        row.timerStat = m.timerStat;
        row.scrollScreenStat = m.scrollScreenStat;
        row.lightControlStat = m.lightControlStat;
        row.lighteness = m.lighteness;
        row.temperatureUnit = m.temperatureUnit;
        row.temperature = m.temperature;
        row.page = m.page;
        row.isRgbLight = m.isRgbLight;
        row.rgbLightLevel = m.rgbLightLevel;
        row.rgbLightness = m.rgbLightness;
        row.createTime = m.createTime;
        row.autoColorSwStat = m.autoColorSwStat;
        row.secondHandSwStat = m.secondHandSwStat;
        upsert(DeviceSettings.class, row);
    }

    public void save(DeviceModel m) {
        saveDevice(m);
    }

    /**
     * Updates the alarm row of a's mac and code, or inserts one.
     */
    public void saveAlarm(AlarmModel a) {
        // An alarm is identified by mac and code together; a second alarm with the same code on
        // one clock writes to the same row.
        List<AlarmSettings> rows = SQLite.select().from(AlarmSettings.class)
                .where(OperatorGroup.clause().and(AlarmSettingsAdapter.MAC.eq(a.mac)).and(AlarmSettingsAdapter.CODE.eq(a.code)))
                .queryList(FlowManager.getDatabase());
        // With no match a new row with id 0 is inserted, and the saver writes its new id back.
        AlarmSettings row = rows.isEmpty() ? new AlarmSettings() : rows.get(0);
        row.mac = a.mac;
        row.index = a.index;
        row.code = a.code;
        row.alarmStat1 = a.alarmStat1;
        row.alarmStat2 = a.alarmStat2;
        row.type = a.type;
        row.alarmTime1 = a.alarmTime1;
        row.alarmTime2 = a.alarmTime2;
        row.alarmRepeat = a.alarmRepeat;
        row.data = a.data;
        upsert(AlarmSettings.class, row);
    }

    public void storeAlarm(AlarmModel a) {
        saveAlarm(a);
    }

    /**
     * Deletes the clock of this mac; DeviceAdapter deletes its alarms with it.
     */
    public void remove(String mac) {
        List<DeviceSettings> rows = rowsOf(mac);
        // Every row with this mac is deleted, not just the first; a mac with no rows deletes
        // nothing.
        for (DeviceSettings row : rows) {
            FlowManager.getModelAdapter(DeviceSettings.class).delete(row);
        }
    }

    private static List<DeviceSettings> rowsOf(String mac) {
        return SQLite.select().from(DeviceSettings.class)
                .where(OperatorGroup.clause().and(DeviceAdapter.MAC.eq(mac))).queryList(FlowManager.getDatabase());
    }

    /** Updates the row when it exists, else inserts it. */
    private static <T> void upsert(Class<T> table, T row) {
        // The adapter decides what exists; for alarms that is a positive id still found in the
        // table.
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        if (adapter.exists(row, FlowManager.getDatabase())) {
            adapter.update(row);
        } else {
            adapter.insert(row);
        }
    }

    private static DeviceModel toModel(DeviceSettings row) {
        DeviceModel m = new DeviceModel();
        m.mac = row.mac;
        m.productId = row.productId;
        m.sunsetLight = row.sunsetLight;
        m.isWakeupLight = row.isWakeupLight;
        m.isVoiceControl = row.isVoiceControl;
        m.version = row.version;
        m.hasTemperature = row.hasTemperature;
        m.hasRgbLight = row.hasRgbLight;
        m.hasLightControl = row.hasLightControl;
        m.hasLighteness = row.hasLighteness;
        m.clockName = row.clockName;
        m.is24HourMode = row.is24HourMode;
        m.timerInfo = row.timerInfo;
        m.timerStat = row.timerStat;
        m.scrollScreenStat = row.scrollScreenStat;
        m.lightControlStat = row.lightControlStat;
        m.lighteness = row.lighteness;
        m.temperatureUnit = row.temperatureUnit;
        m.temperature = row.temperature;
        m.page = row.page;
        m.isRgbLight = row.isRgbLight;
        m.rgbLightLevel = row.rgbLightLevel;
        m.rgbLightness = row.rgbLightness;
        m.createTime = row.createTime;
        m.autoColorSwStat = row.autoColorSwStat;
        m.secondHandSwStat = row.secondHandSwStat;
        // getAlarms loads this mac's alarm rows on first use; each is copied into a new AlarmModel
        // added to alarmList.
        for (AlarmSettings alarm : row.getAlarms()) {
            AlarmModel a = new AlarmModel();
            a.mac = alarm.mac;
            a.index = alarm.index;
            a.code = alarm.code;
            a.alarmStat1 = alarm.alarmStat1;
            a.alarmStat2 = alarm.alarmStat2;
            a.type = alarm.type;
            a.alarmTime1 = alarm.alarmTime1;
            a.alarmTime2 = alarm.alarmTime2;
            a.alarmRepeat = alarm.alarmRepeat;
            a.data = alarm.data;
            m.alarmList.add(a);
        }
        return m;
    }
}
