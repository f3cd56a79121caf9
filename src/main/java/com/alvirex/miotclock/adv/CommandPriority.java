/*
 * Three priority levels, declared in ascending order: LOW, NORMAL, HIGH.
 */
package com.alvirex.miotclock.adv;

public enum CommandPriority {
    /**
     * 低
     */
    LOW,
    /**
     * 一般
     */
    NORMAL,
    /**
     * 高
     */
    HIGH
}
