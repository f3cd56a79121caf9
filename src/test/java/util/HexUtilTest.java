package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilTest {
    @Test
    public void hexAndBitConversions() {
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x0B}, HexUtil.hexToBytes("AA0B"));
        assertEquals("AA0B", HexUtil.toHex(new byte[]{(byte) 0xAA, 0x0B}));
        assertEquals("FF10", HexUtil.intsToHex(new int[]{255, 16}));
        assertEquals(0xFF01, HexUtil.combineBytes((byte) 0xFF, (byte) 0x01));
        assertEquals("0000011", HexUtil.toBinaryString(3, 7));
    }
}
