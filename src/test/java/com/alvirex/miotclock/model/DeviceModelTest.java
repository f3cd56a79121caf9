/*
 * Tests two rules of the device model. An alarm list is kept by alarm code, and a clock's identity
 * in hashed collections comes from its MAC alone. The first test replaces, looks up and deletes
 * alarms. The second finds a stored clock through a different object that has the same MAC.
 */
package com.alvirex.miotclock.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceModelTest {
    /**
     * Builds a bare alarm carrying only the given code, so that the list operations can act on the
     * code alone.
     */
    private static AlarmModel alarm(int code) {
        AlarmModel a = new AlarmModel();
        a.setCode(code);
        return a;
    }

    @Test
    public void alarmListRules() {
        DeviceModel clock = new DeviceModel();
        AlarmModel first = alarm(1), second = alarm(2);
        clock.setAlarmModel(first);
        clock.setAlarmModel(second);
        AlarmModel replaced = alarm(1);
        // A second alarm with code 1 takes the place of the first one instead of being added, so
        // the list still holds two.
        clock.setAlarmModel(replaced);
        assertEquals(2, clock.getAlarmList().size());
        assertSame(replaced, clock.getAlarmModel(1));
        assertSame(second, clock.getAlarmModel(2));
        // With two alarms, position 3 is past the end and gives null rather than an exception.
        assertNull(clock.getAlarmModel(3));

        // Deletion matches by code, using a new object that has code 1. The remaining alarm, which
        // has code 2, is now found at position 1, so getAlarmModel takes a 1-based position and
        // not a code.
        clock.deleteAlarmModel(alarm(1));
        assertEquals(1, clock.getAlarmList().size());
        assertSame(second, clock.getAlarmModel(1));
        // Deleting a code that no alarm has leaves the list as it was.
        clock.deleteAlarmModel(alarm(9));
        assertEquals(1, clock.getAlarmList().size());
    }

    @Test
    public void aClockIsFoundInAHashSetByMacWhateverItsState() {
        DeviceModel stored = new DeviceModel();
        stored.mac = "AA:BB:CC:DD:EE:01";
        Set<DeviceModel> clocks = new HashSet<>(List.of(stored));
        DeviceModel heard = new DeviceModel();
        heard.mac = stored.mac;
        heard.lighteness = 5;
        // The heard clock differs in brightness but shares the MAC, so it is found; equals and
        // hashCode must not depend on that field.
        assertTrue(clocks.contains(heard));
        stored.page = 2;
        // Changing the page after insertion must not change the hash, or remove would look in the
        // wrong bucket and fail.
        assertTrue(clocks.remove(stored));
    }
}
