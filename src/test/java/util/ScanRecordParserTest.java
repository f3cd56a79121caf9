package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class ScanRecordParserTest {
    private static final String SERVICE = "FE0D07A1-FA24-4EA0-BC62-0FC4A2835EF8";

    private static byte[] serviceRecord() {
        UUID uuid = UUID.fromString(SERVICE);
        ByteBuffer b = ByteBuffer.allocate(3 + 18).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        b.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        return b.array();
    }

    @Test
    public void readsServiceUuidAndManufacturerData() {
        assertEquals(SERVICE, ScanRecordParser.parse(serviceRecord())[0]);
        String[] maker = ScanRecordParser.parse(new byte[]{5, (byte) 0xFF, 0x66, 0x2A, 0x01, (byte) 0xAB, 0, 0});
        assertEquals("662A01AB", maker[3]);
        assertNull(maker[0]);
    }

    @Test
    public void emptyAndTruncatedRecordsGiveNothing() {
        assertNull(ScanRecordParser.parse(new byte[0])[0]);
        String[] cut = ScanRecordParser.parse(new byte[]{9, (byte) 0xFF, 0x66, 0x2A});
        assertNull(cut[3]);
    }
}
