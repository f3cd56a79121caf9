/*
 * Builds the byte payloads of the clock commands. Every builder goes through command, which writes
 * the sequence, the CmdStat code and each int value as one byte each. buildTimeSetting appends the
 * encoded date instead of values. buildAdvData puts the target MAC in front of a finished command.
 * The caller passes seq, so this class keeps no numbering of its own.
 */
package packet;

import com.alvirex.miotclock.adv.diff.CmdStat;

import java.util.Date;

import app.ble.BleCommands;
import util.HexUtil;

/**
 * Commands for advertised clocks: [seq, CmdStat code, value bytes...]. buildAdvData puts the
 * clock's six MAC bytes in front, which ClockBleManager writes into the advertised UUID.
 */
public class PacketBuilder {

    /**
     * Each value is cut to its low eight bits, so 300 becomes 44 and -1 becomes 0xFF; with no
     * values the packet is just the two header bytes.
     */
    private static byte[] command(int seq, CmdStat type, int... values) {
        byte[] packet = new byte[2 + values.length];
        packet[0] = (byte) seq;
        packet[1] = (byte) type.nCode;
        for (int i = 0; i < values.length; i++) {
            packet[2 + i] = (byte) values[i];
        }
        return packet;
    }

    /**
     * Booleans go on the wire as 1 or 0.
     */
    private static int flag(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * The MAC "AA:BB:CC:DD:EE:FF" as six bytes, followed by the command; with no current clock
     * (mac null, as ClockBleManager allows), the command alone.
     */
    public static byte[] buildAdvData(byte[] cmd, String mac) {
        // The colons are removed first, so only hex digits reach HexUtil.
        byte[] macBytes = mac == null ? new byte[0] : HexUtil.hexToBytes(mac.replace(":", ""));
        // A 3-byte command with a MAC gives 6 + 3 = 9 bytes: the MAC at 0 to 5 and the command at
        // 6 to 8.
        byte[] data = new byte[macBytes.length + cmd.length];
        System.arraycopy(macBytes, 0, data, 0, macBytes.length);
        System.arraycopy(cmd, 0, data, macBytes.length, cmd.length);
        return data;
    }

    public static byte[] buildStatusPacket(int seq) {
        // Sends the Error code with no value bytes, so the packet is two bytes long.
        return command(seq, CmdStat.Error);
    }

    public static byte[] buildScrollScreen(int seq, boolean enable) {
        return command(seq, CmdStat.SendScrollScreen, flag(enable));
    }

    public static byte[] buildAutoPageTab(int seq, int value) {
        return command(seq, CmdStat.SendAutoPageTab, value);
    }

    /**
     * The byte is widened to int for the varargs call and narrowed back to the same value.
     */
    public static byte[] buildTimeFormat(int seq, byte is24Hour) {
        return command(seq, CmdStat.SendTimeFormat, is24Hour);
    }

    public static byte[] buildPageTab(int seq, int page) {
        return command(seq, CmdStat.SendPageTab, page);
    }

    public static byte[] buildLightControl(int seq, boolean enable) {
        return command(seq, CmdStat.SendLightControl, flag(enable));
    }

    public static byte[] buildLightness(int seq, int lightness) {
        return command(seq, CmdStat.SendLightness, lightness);
    }

    public static byte[] buildRgbLightLevel(int seq, int level) {
        return command(seq, CmdStat.SendRGBLightLevel, level);
    }

    public static byte[] buildRgbAutoColorSw(int seq, boolean sw) {
        return command(seq, CmdStat.SendRGBLightAutoColorSw, flag(sw));
    }

    public static byte[] buildTemperatureUnit(int seq, int unit) {
        return command(seq, CmdStat.SendTemperatureUint, unit);
    }

    public static byte[] buildSecondHandSw(int seq, boolean sw) {
        return command(seq, CmdStat.SendSecondHandSw, flag(sw));
    }

    public static byte[] buildTimerTime(int seq, int h, int m, int s) {
        // Three value bytes, so h, m and s arrive intact only within 0 to 255.
        return command(seq, CmdStat.SendTimerTime, h, m, s);
    }

    /**
     * The current time as year-2000, month, day, hour, minute, second.
     */
    public static byte[] buildTimeSetting(int seq) {
        // The time is read when the packet is built, so a packet sent later still carries its
        // build time.
        byte[] time = BleCommands.encodeDateTime(new Date());
        byte[] packet = command(seq, CmdStat.SendTimeSetting);
        // The two header bytes, sequence and code, come first, followed by the time bytes.
        byte[] data = new byte[packet.length + time.length];
        System.arraycopy(packet, 0, data, 0, packet.length);
        System.arraycopy(time, 0, data, packet.length, time.length);
        return data;
    }

    public static byte[] buildRgbLightSw(int seq, boolean sw) {
        return command(seq, CmdStat.SendRGBLightSw, flag(sw));
    }

    public static byte[] buildRgbLightness(int seq, int lightness) {
        return command(seq, CmdStat.SendRGBLightness, lightness);
    }

    /**
     * codes holds the code of the alarm to delete.
     */
    public static byte[] buildDeleteAlarm(int seq, int[] codes) {
        // Each element of codes becomes one value byte, so the packet is 2 + codes.length bytes.
        return command(seq, CmdStat.DeleteAlarmSetting, codes);
    }

    /**
     * The six alarm bytes sendAlarm packs.
     */
    public static byte[] buildAlarmSetting(int seq, int[] alarm) {
        // With the six alarm bytes the packet is 8 bytes long.
        return command(seq, CmdStat.SendAlarmSetting, alarm);
    }
}
