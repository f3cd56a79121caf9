/*
 * Builds command packets for the BLE device as Nordic Data objects. Every builder fills a
 * fixed-size byte array: byte 0 is a marker (-3 for the setting commands, -2 for the status
 * request), byte 1 is the caller's id cast to a byte, byte 2 is a length and byte 3 is a command
 * code, followed by the payload. appendChecksum then adds one trailing byte before the array is
 * wrapped. In every -3 packet, byte 2 equals the count of bytes from index 3 through that
 * checksum; the five-byte lightness packet gives 2 + 1 = 3.
 */
package app.ble;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.nordicsemi.android.ble.data.Data;

public class BleCommands {
    // Appends a checksum byte: the sum of all bytes from index 3 onwards
    public static byte[] appendChecksum(byte[] payload) {
        // The result is one byte longer than the input and holds an unchanged copy of it. The
        // marker, id and length bytes are left out of the sum, so an input shorter than four bytes
        // gets a checksum of 0.
        byte[] packet = new byte[payload.length + 1];
        int sum = 0;
        for (int index = 0; index < payload.length; index++) {
            if (index >= 3) sum += payload[index];
            packet[index] = payload[index];
        }
        // Adding signed bytes and keeping the low 8 bits equals an unsigned sum modulo 256. For
        // the status request [-2, id, 1, -1] the sum is -1, which masks to 255 and is stored as
        // byte -1.
        packet[payload.length] = (byte) (sum & 0xFF);
        return packet;
    }

    // Encodes the date as year-2000, month, day, hour, minute, second
    public static byte[] encodeDateTime(Date date) {
        // Formats with the default locale and splits on the pattern's hyphens, giving six fields:
        // year, month, day, hour (0-23), minute and second.
        byte[] timeBytes = new byte[6];
        String[] parts = (new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())).format(date).split("-");
        // Only the year is offset, by subtracting 2000; each value is then narrowed to a byte.
        for (int index = 0; index < 6; index++)
            timeBytes[index] = (byte) ((index == 0) ? Integer.parseInt(parts[index]) - 2000 : Integer.parseInt(parts[index]));
        return timeBytes;
    }

    /**
     * Command code 3 with three payload bytes. Each int keeps only its low 8 bits, so 300 is sent
     * as 44.
     */
    public static Data buildTimerTimeCommand(int id, int first, int second, int third) {
        byte[] packet = new byte[7];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 5;
        packet[3] = 3;
        packet[4] = (byte) first;
        packet[5] = (byte) second;
        packet[6] = (byte) third;
        return new Data(appendChecksum(packet));
    }

    /**
     * Only values[0] is sent, so the array needs at least one element.
     */
    public static Data buildDeleteAlarmCommand(int id, int[] values) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 33;
        packet[4] = (byte) values[0];
        return new Data(appendChecksum(packet));
    }

    /**
     * Sends six payload bytes, so values must hold at least six elements or the indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Data buildAlarmSettingCommand(int id, int[] values) {
        byte[] packet = new byte[10];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 8;
        packet[3] = 32;
        packet[4] = (byte) values[0];
        packet[5] = (byte) values[1];
        packet[6] = (byte) values[2];
        packet[7] = (byte) values[3];
        packet[8] = (byte) values[4];
        packet[9] = (byte) values[5];
        return new Data(appendChecksum(packet));
    }

    public static Data buildAutoPageTabCommand(int id, int value) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 13;
        packet[4] = (byte) value;
        return new Data(appendChecksum(packet));
    }

    public static Data buildLightnessCommand(int id, int value) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 9;
        packet[4] = (byte) value;
        return new Data(appendChecksum(packet));
    }

    public static Data buildPageTabCommand(int id, int value) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 6;
        packet[4] = (byte) value;
        return new Data(appendChecksum(packet));
    }

    public static Data buildLightControlCommand(int id, boolean enabled) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 8;
        packet[4] = (byte) (enabled ? 1 : 0);
        return new Data(appendChecksum(packet));
    }

    public static Data buildRgbAutoColorSwCommand(int id, boolean enabled) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 14;
        packet[4] = (byte) (enabled ? 1 : 0);
        return new Data(appendChecksum(packet));
    }

    public static Data buildRgbLightLevelCommand(int id, int value) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 11;
        packet[4] = (byte) value;
        return new Data(appendChecksum(packet));
    }

    public static Data buildRgbLightSwCommand(int id, boolean enabled) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 10;
        packet[4] = (byte) (enabled ? 1 : 0);
        return new Data(appendChecksum(packet));
    }

    public static Data buildRgbLightnessCommand(int id, int value) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 12;
        packet[4] = (byte) value;
        return new Data(appendChecksum(packet));
    }

    public static Data buildScrollScreenCommand(int id, boolean enabled) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 7;
        packet[4] = (byte) (enabled ? 1 : 0);
        return new Data(appendChecksum(packet));
    }

    public static Data buildSecondHandSwCommand(int id, boolean enabled) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 16;
        packet[4] = (byte) (enabled ? 1 : 0);
        return new Data(appendChecksum(packet));
    }

    public static Data buildTemperatureUnitCommand(int id, int value) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 5;
        // Any non-zero value is sent as 1 and zero as 0.
        packet[4] = (byte) (value != 0 ? 1 : 0);
        return new Data(appendChecksum(packet));
    }

    public static Data buildTimeFormatCommand(int id, byte flag) {
        byte[] packet = new byte[5];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 3;
        packet[3] = 15;
        // Only a flag of exactly 1 is sent as 1; any other value, such as 2 or -1, is sent as 0.
        packet[4] = (byte) (flag == 1 ? 1 : 0);
        return new Data(appendChecksum(packet));
    }

    public static Data buildCurrentTimeCommand(int id) {
        byte[] packet = new byte[10];
        packet[0] = -3;
        packet[1] = (byte) id;
        packet[2] = 8;
        packet[3] = 1;
        // The six date bytes fill indices 4 to 9, so the clock is read when the command is built.
        byte[] timeBytes = encodeDateTime(new Date());
        System.arraycopy(timeBytes, 0, packet, 4, timeBytes.length);
        return new Data(appendChecksum(packet));
    }

    /**
     * Uses marker -2 with -1 as the single body byte; byte 2 is 1 here, not the 2 that the
     * setting-command rule gives.
     */
    public static Data buildStatusRequest(int id) {
        byte[] packet = new byte[4];
        packet[0] = -2;
        packet[1] = (byte) id;
        packet[2] = 1;
        packet[3] = -1;
        return new Data(appendChecksum(packet));
    }
}
