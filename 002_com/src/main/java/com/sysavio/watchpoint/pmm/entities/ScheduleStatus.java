package com.sysavio.watchpoint.pmm.entities;

/**
 * The states of a schedule.
 */
public enum ScheduleStatus {
    NEW,
    READY,
    APPROVED
}
