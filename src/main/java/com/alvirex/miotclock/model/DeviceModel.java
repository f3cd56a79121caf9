/*
 * Holds the state of one clock: its mac, capability flags, display and timer settings, lighting
 * values, connection details and its list of alarms. equals and hashCode use mac alone, so one mac
 * means one entry in sets and maps. isEquals compares a wide set of state fields, so callers can
 * tell whether a device's state changed. Alarms sit in alarmList. deleteAlarmModel and
 * setAlarmModel find them by AlarmModel code, while getAlarmModel and setIndexAlarmModel use
 * 1-based positions. clone gives a shallow copy. Every field is public, so direct writes skip the
 * setters.
 */
package com.alvirex.miotclock.model;

import com.alvirex.miotclock.adv.base.BaseModel;

import java.util.ArrayList;

public class DeviceModel extends BaseModel implements Cloneable {

    /**
     * The key for equals, hashCode and isEquals, all of which dereference it. Set it before any
     * comparison, and leave it unchanged while the model sits in a hash-based collection, or
     * lookups there will miss it.
     */
    public String mac;
    public int version;
    public boolean hasTemperature = false;
    public boolean hasRgbLight = false;
    public boolean hasLightControl = false;
    /**
     * Though deprecated, it is still compared in isEquals and printed by toString when productId
     * is not 1.
     */
    @Deprecated
    public boolean hasLighteness = false;
    /**
     * Defaults to "Clock". isEquals ignores it, so renaming alone does not count as a change of
     * state.
     */
    public String clockName = "Clock";
    public boolean is24HourMode;
    public int temperatureUnit;
    public int temperature;
    /**
     * productId also picks which of the two toString layouts is used.
     */
    public int page, sunsetLight, productId;
    public boolean isWakeupLight, isVoiceControl;

    /**
     * setTemperatureUnit and setTimerStat accept any int; nothing in this class limits them to
     * these constants.
     */
    public static final int TEMPERATURE_C = 0;
    public static final int TEMPERATURE_F = 1;

    public static final int OP_CANCEL = 0;
    public static final int OP_START = 1;
    public static final int OP_PAUSE = 2;

    /**
     * Must stay non-null, because isEquals dereferences it.
     */
    public String timerInfo = "00:00:00";
    public int timerStat;

    public boolean scrollScreenStat;
    public boolean lightControlStat;
    public int lighteness;

    public boolean isRgbLight;
    public int rgbLightLevel, rgbLightness;
    public boolean autoColorSwStat, secondHandSwStat;

    /**
     * online and createTime are both left out of isEquals.
     */
    public boolean online;
    public String createTime;
    /**
     * Created once and never reassigned here. getAlarmList hands out this live list, so callers'
     * changes alter the model directly.
     */
    public ArrayList<AlarmModel> alarmList = new ArrayList<>();

    /**
     * Empties the list in place, so any clone that shares the list is emptied too.
     */
    public void clearAlarmModel() {
        alarmList.clear();
    }

    @Override
    public DeviceModel clone() {
        // Because this class implements Cloneable, Object.clone does not throw here. It copies
        // each field as is, so the clone shares this alarmList and changes to alarms show in both
        // models.
        DeviceModel clock = null;
        try {
            clock = (DeviceModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clock;
    }

    public void deleteAlarmModel(AlarmModel alarmModel) {
        // Removes only the first alarm whose code matches. The break also stops the loop before
        // the shifted indices after remove are used. When no code matches, the list stays as it
        // was.
        for (int i = 0; i < alarmList.size(); i++) {
            if (alarmList.get(i).getCode() == alarmModel.getCode()) {
                alarmList.remove(i);
                break;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two models with the same mac are equal whatever their state differs in. isEquals is the
        // check that compares state.
        if (obj == null)
            return false;
        if (!(obj instanceof DeviceModel))
            return false;
        DeviceModel item = (DeviceModel) obj;
        return this.mac.equals(item.mac);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<AlarmModel> getAlarmList() {
        return alarmList;
    }

    /**
     * The index is 1-based. With three alarms, index = 3 returns element 2 and index = 4 returns
     * null. An index below 1 passes the check and makes get throw.
     */
    public AlarmModel getAlarmModel(int index) {
        if (alarmList.size() > index - 1) {
            return alarmList.get(index - 1);
        } else {
            return null;
        }
    }

    public String getClockName() {
        return clockName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLighteness() {
        return lighteness;
    }

    public String getMac() {
        return mac;
    }

    public int getPage() {
        return page;
    }

    public int getProductId() {
        return productId;
    }

    public int getRgbLightLevel() {
        return rgbLightLevel;
    }

    public int getRgbLightness() {
        return rgbLightness;
    }

    public int getSunsetLight() {
        return sunsetLight;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public String getTimerInfo() {
        return timerInfo;
    }

    public int getTimerStat() {
        return timerStat;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes mac alone, as equals compares it alone. mac must be non-null.
        return mac.hashCode();
    }

    /**
     * Not part of isEquals.
     */
    public boolean isAdv;

    public boolean isAdv() {
        return isAdv;
    }

    public boolean isAutoColorSwStat() {
        return autoColorSwStat;
    }

    /**
     * Compares mac, version, the capability flags, timer, display, lighting, temperature, page,
     * productId, sunset, wakeup and voice fields. clockName, createTime, online and alarmList are
     * left out as well. Two models that differ only in rssi or clockName give true. item must be
     * non-null.
     */
    public boolean isEquals(DeviceModel item) {
        return this.mac.equals(item.mac) && item.version == this.version && item.hasTemperature == this.hasTemperature && item.hasRgbLight == this.hasRgbLight && item.hasLightControl == this.hasLightControl && item.hasLighteness == this.hasLighteness
                && this.timerInfo.equals(item.timerInfo) && item.timerStat == this.timerStat && item.is24HourMode == this.is24HourMode && item.scrollScreenStat == this.scrollScreenStat && item.lightControlStat == this.lightControlStat && item.lighteness == this.lighteness
                && item.temperatureUnit == this.temperatureUnit && item.temperature == this.temperature && item.page == this.page && item.isRgbLight == this.isRgbLight && item.rgbLightLevel == this.rgbLightLevel && item.rgbLightness == this.rgbLightness
                && item.autoColorSwStat == this.autoColorSwStat && item.secondHandSwStat == this.secondHandSwStat && item.productId == this.productId && item.sunsetLight == this.sunsetLight && item.isWakeupLight == this.isWakeupLight
                && item.isVoiceControl == this.isVoiceControl;
    }

    public boolean isHasLightControl() {
        return hasLightControl;
    }

    @Deprecated
    public boolean isHasLighteness() {
        return hasLighteness;
    }

    public boolean isHasRgbLight() {
        return hasRgbLight;
    }

    public boolean isHasTemperature() {
        return hasTemperature;
    }

    public boolean isIs24HourMode() {
        return is24HourMode;
    }

    public boolean isLightControlStat() {
        return lightControlStat;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRgbLight() {
        return isRgbLight;
    }

    public boolean isScrollScreenStat() {
        return scrollScreenStat;
    }

    public boolean isSecondHandSwStat() {
        return secondHandSwStat;
    }

    public boolean isVoiceControl() {
        return isVoiceControl;
    }

    public boolean isWakeupLight() {
        return isWakeupLight;
    }

    public void setAdv(boolean adv) {
        isAdv = adv;
    }

    public void setAlarmModel(AlarmModel alarmModel) {
        // Replaces every entry with a matching code, since the loop never breaks, and appends at
        // the end when none matches. With codes [3, 5], an alarm with code 5 replaces element 1,
        // while code 7 becomes a third element.
        boolean isChanged = false;
        for (int i = 0; i < alarmList.size(); i++) {
            if (alarmList.get(i).getCode() == alarmModel.getCode()) {
                alarmList.set(i, alarmModel);
                isChanged = true;
            }
        }
        if (!isChanged) {
            alarmList.add(alarmModel);
        }
    }

    public void setAutoColorSwStat(boolean autoColorSwStat) {
        this.autoColorSwStat = autoColorSwStat;
    }

    public void setClockName(String clockName) {
        this.clockName = clockName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setHasLightControl(boolean hasLightControl) {
        this.hasLightControl = hasLightControl;
    }

    @Deprecated
    public void setHasLighteness(boolean hasLighteness) {
        this.hasLighteness = hasLighteness;
    }

    public void setHasRgbLight(boolean hasRgbLight) {
        this.hasRgbLight = hasRgbLight;
    }

    public void setHasTemperature(boolean hasTemperature) {
        this.hasTemperature = hasTemperature;
    }

    /**
     * The index is 1-based. With two alarms, index 1 or 2 replaces an element, 3 appends, and 4 or
     * more changes nothing. An index of 0 or below reaches set with a negative position and
     * throws.
     */
    public void setIndexAlarmModel(int index, AlarmModel alarmModel) {
        if (index <= alarmList.size()) {
            alarmList.set(index - 1, alarmModel);
        } else if (index == alarmList.size() + 1) {
            alarmList.add(alarmModel);
        }
    }

    public void setIs24HourMode(boolean is24HourMode) {
        this.is24HourMode = is24HourMode;
    }

    public void setLightControlStat(boolean lightControlStat) {
        this.lightControlStat = lightControlStat;
    }

    public void setLighteness(int lighteness) {
        this.lighteness = lighteness;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRgbLight(boolean rgbLight) {
        isRgbLight = rgbLight;
    }

    public void setRgbLightLevel(int rgbLightLevel) {
        this.rgbLightLevel = rgbLightLevel;
    }

    public void setRgbLightness(int rgbLightness) {
        this.rgbLightness = rgbLightness;
    }

    public void setScrollScreenStat(boolean scrollScreenStat) {
        this.scrollScreenStat = scrollScreenStat;
    }

    public void setSecondHandSwStat(boolean secondHandSwStat) {
        this.secondHandSwStat = secondHandSwStat;
    }

    public void setSunsetLight(int sunsetLight) {
        this.sunsetLight = sunsetLight;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public void setTimerInfo(String timerInfo) {
        this.timerInfo = timerInfo;
    }

    public void setTimerStat(int timerStat) {
        this.timerStat = timerStat;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVoiceControl(boolean voiceControl) {
        isVoiceControl = voiceControl;
    }

    public void setWakeupLight(boolean wakeupLight) {
        isWakeupLight = wakeupLight;
    }

    @Override
    public String toString() {
        // productId 1 gets a shorter layout with sunset, wakeup and voice fields. Any other
        // productId prints the timer, lighting and RGB fields instead. Both layouts include rssi,
        // online, createTime and the alarms.
        if (productId == 1)
            return "DeviceModel{" +
                    "mac='" + mac + '\'' +
                    ", version=" + version +
                    ", hasTemperature=" + hasTemperature +
                    ", clockName='" + clockName + '\'' +
                    ", is24HourMode=" + is24HourMode +
                    ", temperatureUnit=" + temperatureUnit +
                    ", temperature=" + temperature +
                    ", page=" + page +
                    ", sunsetLight=" + sunsetLight +
                    ", isWakeupLight=" + isWakeupLight +
                    ", isVoiceControl=" + isVoiceControl +
                    ", rssi=" + rssi +
                    ", online=" + online +
                    ", createTime='" + createTime + '\'' +
                    ", alarmList=" + alarmList +
                    '}';
        else
            return "DeviceModel{" +
                    "mac='" + mac + '\'' +
                    ", version=" + version +
                    ", hasTemperature=" + hasTemperature +
                    ", hasRgbLight=" + hasRgbLight +
                    ", hasLightControl=" + hasLightControl +
                    ", hasLighteness=" + hasLighteness +
                    ", clockName='" + clockName + '\'' +
                    ", is24HourMode=" + is24HourMode +
                    ", temperatureUnit=" + temperatureUnit +
                    ", temperature=" + temperature +
                    ", page=" + page +
                    ", timerInfo='" + timerInfo + '\'' +
                    ", timerStat=" + timerStat +
                    ", scrollScreenStat=" + scrollScreenStat +
                    ", lightControlStat=" + lightControlStat +
                    ", lighteness=" + lighteness +
                    ", isRgbLight=" + isRgbLight +
                    ", rgbLightLevel=" + rgbLightLevel +
                    ", rgbLightness=" + rgbLightness +
                    ", autoColorSwStat=" + autoColorSwStat +
                    ", secondHandSwStat=" + secondHandSwStat +
                    ", rssi=" + rssi +
                    ", online=" + online +
                    ", createTime='" + createTime + '\'' +
                    ", alarmList=" + alarmList +
                    '}';
    }


    /**
     * Excluded from isEquals, so a change in signal alone does not count as a change of state.
     */
    public int rssi;


    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
