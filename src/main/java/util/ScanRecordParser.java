/*
 * Walks the record one length-prefixed structure at a time and fills a four-slot result; a later
 * structure of the same type overwrites the value an earlier one set.
 */
package util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Reads the advertising structures (length, type, data) of a scan record. [0]: the 128-bit
 * service UUID, upper case; [3]: the manufacturer-specific data as upper-case hex, company id
 * bytes first. [1] and [2] stay null.
 */
public final class ScanRecordParser {
    private static final int TYPE_UUID128_PARTIAL = 0x06;
    private static final int TYPE_UUID128 = 0x07;
    private static final int TYPE_MANUFACTURER = 0xFF;

    private ScanRecordParser() {
    }

    public static String[] parse(byte[] record) {
        String[] out = new String[4];
        int i = 0;
        // A null record skips the loop and returns all four slots null.
        while (record != null && i < record.length) {
            int len = record[i] & 0xFF;
            // Stops at a zero length, which is padding, or at a structure that would run past the
            // end, and keeps whatever was found before it.
            if (len == 0 || i + 1 + len > record.length) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            int start = i + 2, size = len - 1;
            if ((type == TYPE_UUID128 || type == TYPE_UUID128_PARTIAL) && size >= 16) {
                // The UUID bytes come least significant first, so the first little-endian long is
                // the low half and the second is the high half.
                ByteBuffer buf = ByteBuffer.wrap(record, start, 16).order(ByteOrder.LITTLE_ENDIAN);
                long lsb = buf.getLong();
                long msb = buf.getLong();
                out[0] = new UUID(msb, lsb).toString().toUpperCase();
            } else if (type == TYPE_MANUFACTURER) {
                // A manufacturer structure with no data after its type byte gives an empty string
                // in slot 3.
                byte[] data = new byte[size];
                System.arraycopy(record, start, data, 0, size);
                out[3] = HexUtil.toHex(data);
            }
            // The length byte counts the type byte and the data but not itself, hence the extra 1.
            i += len + 1;
        }
        return out;
    }
}
