/*
 * Plain column fields with no logic; id is 0 until an insert writes the autoincrement key back
 * into it.
 */
package device;

/**
 * A row of the `Alarm` table: one alarm of the clock with this mac, mapped by
 * {@link AlarmSettingsAdapter}.
 */
public class AlarmSettings {
    public int id;
    public String mac;
    public int index;
    public int code;
    public boolean alarmStat1;
    public boolean alarmStat2;
    public int type;
    public String alarmTime1;
    public String alarmTime2;
    public String alarmRepeat;
    public int data;
}
