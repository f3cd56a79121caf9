/*
 * Holds the column fields of one stored clock and a list of its alarms loaded only when asked.
 * Reading a clock does not join the alarms: getAlarms queries the Alarm table by mac on its first
 * call and keeps the result in alarms. Alarm rows written after that are not seen through this
 * object.
 */
package device;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

/**
 * A row of the `Device` table, one per stored clock; {@link DeviceAdapter} maps it.
 */
public class DeviceSettings {
    /**
     * Autoincrement key; DeviceStore and the alarm rows find a clock by mac, not by id.
     */
    public int id;
    public String mac;
    public int productId;
    public int sunsetLight;
    public boolean isWakeupLight;
    public boolean isVoiceControl;
    public int version;
    public boolean hasTemperature;
    public boolean hasRgbLight;
    public boolean hasLightControl;
    public boolean hasLighteness;
    public String clockName;
    public boolean is24HourMode;
    public String timerInfo;
    public int timerStat;
    public boolean scrollScreenStat;
    public boolean lightControlStat;
    public int lighteness;
    public int temperatureUnit;
    public int temperature;
    public int page;
    public boolean isRgbLight;
    public int rgbLightLevel;
    public int rgbLightness;
    public String createTime;
    public boolean autoColorSwStat;
    public boolean secondHandSwStat;

    /**
     * The clock's alarm rows; DeviceAdapter inserts, updates and deletes them with the clock.
     */
    public List<AlarmSettings> alarms;

    /**
     * Loads the alarm rows of this mac when none are held yet.
     */
    public List<AlarmSettings> getAlarms() {
        // Null means not loaded yet; an empty list counts as loaded, which is why
        // DeviceStore.saveDevice sets one on a new row.
        if (alarms == null) {
            alarms = SQLite.select().from(AlarmSettings.class)
                    .where(OperatorGroup.clause().and(AlarmSettingsAdapter.MAC.eq(mac)))
                    .queryList(FlowManager.getDatabase());
        }
        return alarms;
    }
}
