/*
 * Names each clock command and carries its numeric code in nCode. toString prints that code in
 * decimal, so SendAlarmSetting (0x20) prints as "32" and not as its name.
 */
package com.alvirex.miotclock.adv.diff;

public enum CmdStat {
    /**
     * 发送设置时间信息
     */
    SendTimeSetting(0x01),
    /**
     * 发送计时器开关状态
     */
    SendTimerSwStat(0x02),
    /**
     * 发送计时器时间
     */
    SendTimerTime(0x03),

    /**
     * 发送设置闹钟信息
     */
    SendAlarmSetting(0x20),

    DeleteAlarmSetting(0x21),

    Error(0xFF),

    SendTemperatureUint(0x05),

    SendPageTab(0x06),

    SendScrollScreen(0x07),

    SendLightControl(0x08),

    SendLightness(0x09),

    SendRGBLightSw(0x0A),

    SendRGBLightLevel(0x0B),

    SendRGBLightness(0x0C),

    SendAutoPageTab(0x0D),
    SendRGBLightAutoColorSw(0x0E),
    SendTimeFormat(0x0F),

    SendSecondHandSw(0x10),

    SendVoiceControl(0x12),

    SendWakeupLight(0x13),

    SendSunsetLight(0x14);

    public int nCode;

    /**
     * The codes do not follow declaration order. CmdRequest.compareTo orders by nCode, so Error
     * (0xFF = 255) sorts after every other command.
     */
    private CmdStat(int nCode) {
        this.nCode = nCode;
    }

    @Override
    public String toString() {
        return String.valueOf(nCode);
    }

}
