/*
 * Lists the kinds of title list, with INVALID first at ordinal 0.
 */
package com.sysavio.watchpoint.pmm.entities;

public enum TitleListType {
    INVALID, PITCH, GENERIC, PLANNER, SCHEDULE
}
