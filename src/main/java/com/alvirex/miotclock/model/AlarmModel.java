/*
 * Holds one alarm of a clock: the owning mac, an index, a code, two on/off flags with their times,
 * a repeat string, a type and a data value. DeviceModel keeps these in its alarm list and finds
 * them by code when it replaces or deletes one, or by 1-based position. equals compares every
 * field, while hashCode returns code alone. That keeps the contract, since equal alarms always
 * share a code. All fields are public, and the setters store values unchecked.
 */
package com.alvirex.miotclock.model;

import com.alvirex.miotclock.adv.base.BaseModel;

import java.util.Objects;

/**
 * 闹钟状态
 */
public class AlarmModel extends BaseModel {
    public String mac;
    public int index;
    /**
     * This is the key DeviceModel matches on. Two alarms with the same code replace each other
     * there even when every other field differs.
     */
    public int code;
    public boolean alarmStat1;
    public boolean alarmStat2;
    public int type;
    /**
     * Both times default to the same string. The setters store any string unchanged, with no
     * format check.
     */
    public String alarmTime1 = "08:00;AM";
    public String alarmTime2 = "08:00;AM";
    /**
     * Defaults to seven '0' characters and is stored as given.
     */
    public String alarmRepeat = "0000000";
    public int data;


    public String getAlarmRepeat() {
        return alarmRepeat;
    }

    public String getAlarmTime1() {
        return alarmTime1;
    }

    public String getAlarmTime2() {
        return alarmTime2;
    }

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }

    public int getIndex() {
        return index;
    }

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public boolean isAlarmStat1() {
        return alarmStat1;
    }

    public boolean isAlarmStat2() {
        return alarmStat2;
    }

    public void setAlarmRepeat(String alarmRepeat) {
        this.alarmRepeat = alarmRepeat;
    }

    public void setAlarmStat1(boolean alarmStat1) {
        this.alarmStat1 = alarmStat1;
    }

    public void setAlarmStat2(boolean alarmStat2) {
        this.alarmStat2 = alarmStat2;
    }

    public void setAlarmTime1(String alarmTime1) {
        this.alarmTime1 = alarmTime1;
    }

    public void setAlarmTime2(String alarmTime2) {
        this.alarmTime2 = alarmTime2;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a plain AlarmModel,
        // in either direction.
        if (o == null || getClass() != o.getClass()) return false;
        AlarmModel that = (AlarmModel) o;
        // Compares every field. The strings go through Objects.equals and may be null on either
        // side.
        return index == that.index &&
                code == that.code &&
                alarmStat1 == that.alarmStat1 &&
                alarmStat2 == that.alarmStat2 &&
                type == that.type &&
                data == that.data &&
                Objects.equals(mac, that.mac) &&
                Objects.equals(alarmTime1, that.alarmTime1) &&
                Objects.equals(alarmTime2, that.alarmTime2) &&
                Objects.equals(alarmRepeat, that.alarmRepeat);
    }

    @Override
    public int hashCode() {
        // Alarms that differ only in times, flags or repeat share a hash, because only code feeds
        // it.
        return code;
    }

    @Override
    public String toString() {
        return "AlarmModel{" +
                "mac='" + mac + '\'' +
                ", index=" + index +
                ", code=" + code +
                ", alarmStat1=" + alarmStat1 +
                ", alarmStat2=" + alarmStat2 +
                ", type=" + type +
                ", alarmTime1='" + alarmTime1 + '\'' +
                ", alarmTime2='" + alarmTime2 + '\'' +
                ", alarmRepeat='" + alarmRepeat + '\'' +
                ", data=" + data +
                '}';
    }
}
