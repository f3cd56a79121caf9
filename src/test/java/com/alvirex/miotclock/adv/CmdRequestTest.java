/*
 * Checks the order and equality rules of command requests. Requests sort first by their command
 * type and then by priority code, and two requests of different types are unequal. A request built
 * from its type alone also takes its place in that order and names its type in toString.
 */
package com.alvirex.miotclock.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alvirex.miotclock.adv.diff.CmdStat;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CmdRequestTest {
    @Test
    public void sortsByCodeThenPriorityAndEqualsByType() {
        CmdRequest alarm = new CmdRequest(CmdStat.SendAlarmSetting, new byte[]{1});
        CmdRequest time = new CmdRequest(CmdStat.SendTimeSetting, new byte[]{1}, 2);
        CmdRequest timeFirst = new CmdRequest(CmdStat.SendTimeSetting, new byte[]{2}, 1);
        List<CmdRequest> list = new ArrayList<>();
        Collections.addAll(list, alarm, time, timeFirst);
        Collections.sort(list);
        // The alarm request sorts last. Of the two time requests, the one with priority code 1
        // comes before the one with 2, whatever bytes each carries.
        assertEquals(timeFirst, list.get(0));
        assertEquals(1, list.get(0).getPriorityCode());
        assertEquals(2, list.get(1).getPriorityCode());
        assertEquals(CmdStat.SendAlarmSetting, list.get(2).getType());
        assertNotEquals(alarm, time);

        // a request made with its type alone sorts and prints by that type
        list.add(new CmdRequest(CmdStat.SendTimeFormat));
        // The new request ends up between the time requests and the alarm, so its type sorts after
        // SendTimeSetting and before SendAlarmSetting.
        Collections.sort(list);
        assertEquals(CmdStat.SendTimeFormat, list.get(2).getType());
        assertTrue(list.get(2).toString().contains("SendTimeFormat"));
    }
}
