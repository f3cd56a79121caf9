/*
 * Four plain command names, matching the first four CmdStat names but with no codes.
 */
package com.alvirex.miotclock.adv.diff;

public enum CommandType {
    SendTimeSetting,
    SendTimerSwStat,
    SendTimerTime,
    SendAlarmSetting
}
