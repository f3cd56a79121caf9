/*
 * Pins the exact bytes of packets built by BleCommands, including how setting values are folded to
 * 0 or 1 before they are packed.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BleCommandsTest {
    @Test
    public void packetsCarryLengthIdAndChecksumFromIndexThree() {
        // -3, id cut to 8 bits, length 5, code 3, values, checksum 3+1+2+3 = 9
        assertArrayEquals(new byte[]{-3, 44, 5, 3, 1, 2, 3, 9},
                BleCommands.buildTimerTimeCommand(300, 1, 2, 3).getValue());
        // The status request carries no values, and its tail is two fixed -1 bytes rather than a
        // sum.
        assertArrayEquals(new byte[]{-2, 7, 1, -1, -1}, BleCommands.buildStatusRequest(7).getValue());
    }

    @Test
    public void valueFoldingOfTemperatureUnitAndTimeFormatCommands() {
        // Any nonzero unit, here 9, is sent as 1 and zero as 0; the checksum is 5 plus that value,
        // so 6 or 5.
        assertArrayEquals(new byte[]{-3, 1, 3, 5, 1, 6}, BleCommands.buildTemperatureUnitCommand(1, 9).getValue());
        assertArrayEquals(new byte[]{-3, 1, 3, 5, 0, 5}, BleCommands.buildTemperatureUnitCommand(1, 0).getValue());
        // Time format 1 is sent as 1 and format 2 as 0; the checksum is 15 plus that value.
        assertArrayEquals(new byte[]{-3, 1, 3, 15, 1, 16}, BleCommands.buildTimeFormatCommand(1, (byte) 1).getValue());
        assertArrayEquals(new byte[]{-3, 1, 3, 15, 0, 15}, BleCommands.buildTimeFormatCommand(1, (byte) 2).getValue());
    }
}
