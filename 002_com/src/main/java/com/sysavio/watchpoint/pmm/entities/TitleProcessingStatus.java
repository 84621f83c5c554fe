package com.sysavio.watchpoint.pmm.entities;

/**
 * Where a title is in its workflow processing.
 */
public enum TitleProcessingStatus {
    NONE,
    PROCESSING,
    COMPLETED,
    FAILED
}
