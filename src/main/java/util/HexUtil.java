/*
 * Converts between byte arrays and upper-case hex text and builds zero-padded binary strings; the
 * parser and the tests use it to read and write packet bytes.
 */
package util;

/** Hex and bit conversions for the clock's packets. */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    /**
     * Reads two characters per byte, so an odd trailing character is dropped and a non-hex pair
     * throws NumberFormatException; for example "0AFF" gives {10, -1}.
     */
    public static byte[] hexToBytes(String hex) {
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xF after the shift removes the sign-extended bits, so byte -1 gives
            // "FF" rather than a negative index.
            sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return sb.toString();
    }

    /** The unsigned 16-bit value of high and low. */
    public static int combineBytes(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** value in binary, padded with zeros on the left to width digits. */
    public static String toBinaryString(int value, int width) {
        // Padding only widens and never cuts: toBinaryString(5, 4) gives "0101", and a negative
        // value already has 32 digits.
        StringBuilder sb = new StringBuilder(Integer.toBinaryString(value));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** Each int's low byte as two hex digits. */
    public static String intsToHex(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps only the low 8 bits, so 256 becomes "00" and -1 becomes "FF".
            bytes[i] = (byte) values[i];
        }
        return toHex(bytes);
    }
}
