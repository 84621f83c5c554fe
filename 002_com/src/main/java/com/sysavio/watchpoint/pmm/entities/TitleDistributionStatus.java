package com.sysavio.watchpoint.pmm.entities;

/**
 * Where a title is in its distribution to sites.
 */
public enum TitleDistributionStatus {
    NONE,
    WAITING,
    IN_PROGRESS,
    DISTRIBUTED,
    FAILED
}
