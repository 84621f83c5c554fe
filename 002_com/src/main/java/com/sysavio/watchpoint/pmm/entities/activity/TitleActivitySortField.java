package com.sysavio.watchpoint.pmm.entities.activity;

/**
 * The fields title activities can be sorted on.
 */
public enum TitleActivitySortField {
    ACTIVITY_START_TIME,
    ACTIVITY_END_TIME
}
