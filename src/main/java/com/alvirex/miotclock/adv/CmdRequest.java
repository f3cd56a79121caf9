/*
 * A command queued for the clock: a CmdStat type, optional payload bytes, an int priority and a
 * completion flag. equals and hashCode look at the type alone, so two requests of one type count
 * as the same entry in a set or a list lookup whatever their payload. The natural order sorts by
 * the type's nCode and then by priorityCode, both ascending, so a sorted collection yields lower
 * command codes first.
 */
package com.alvirex.miotclock.adv;

import com.alvirex.miotclock.adv.base.BaseModel;
import com.alvirex.miotclock.adv.diff.CmdStat;

import java.util.Arrays;

public class CmdRequest extends BaseModel implements Comparable<CmdRequest> {
    private CmdStat type;
    private byte[] datas;
    /**
     * Defaults to 0. compareTo uses it only to break ties between requests of one type code, and
     * the lower value sorts first.
     */
    private int priorityCode = 0;// 优先级
    /**
     * Changed only through setComplete; equals and compareTo ignore it.
     */
    private boolean isComplete = false;// 是否完成

    /**
     * Defaults to true, and of the constructors only the boolean one can change it. equals,
     * compareTo and toString ignore it.
     */
    public boolean isOutSideCmd = true;// 是否为外部命令

    /**
     * Keeps the caller's array itself, so later writes to that array show through getDatas.
     */
    public CmdRequest(CmdStat type, byte[] datas) {
        super();
        this.type = type;
        this.datas = datas;
    }

    public CmdRequest(CmdStat type, byte[] datas, int priorityCode) {
        super();
        this.type = type;
        this.datas = datas;
        this.priorityCode = priorityCode;
    }

    public CmdRequest(CmdStat type, byte[] datas, boolean isOutSideCmd) {
        super();
        this.type = type;
        this.datas = datas;
        this.isOutSideCmd = isOutSideCmd;
    }

    /**
     * Data stays null until set.
     */
    public CmdRequest(CmdStat type) {
        super();
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // Data, priority and completion play no part. Two requests of type SendTimerTime with
        // different payloads are equal, and two with a null type are equal as well.
        if (obj == null)
            return false;
        if (!(obj instanceof CmdRequest))
            return false;
        CmdRequest item = (CmdRequest) obj;
        return item.getType() == this.type;
    }

    @Override
    public int hashCode() {
        // Hashes the type alone, as equals compares it alone.
        return type == null ? 0 : type.hashCode();
    }

    public byte[] getDatas() {
        return datas;
    }

    public int getPriorityCode() {
        return priorityCode;
    }

    public CmdStat getType() {
        return type;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    public void setPriorityCode(int priorityCode) {
        this.priorityCode = priorityCode;
    }

    public void setType(CmdStat type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Calls type.name(), so the type must be set before printing.
        return "CmdRequest [type=" + type.name() + ", datas=" + Arrays.toString(datas) + ", priorityCode=" + priorityCode + ", isComplete=" + isComplete + "]";
    }

    @Override
    public int compareTo(CmdRequest another) {
        // Uses comparisons rather than subtraction, so large priority codes cannot overflow. For
        // example, SendTimeSetting (1) against SendAlarmSetting (32) gives -1. Two SendLightness
        // requests with priorities 2 and 5 give -1. Both requests need a non-null type.
        if (type.nCode > another.type.nCode) {
            return 1;
        } else if (type.nCode < another.type.nCode) {
            return -1;
        } else if (priorityCode > another.priorityCode) {
            return 1;
        } else if (priorityCode < another.priorityCode) {
            return -1;
        } else {
            return 0;
        }
    }

}
