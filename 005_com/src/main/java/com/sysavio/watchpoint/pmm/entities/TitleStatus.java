package com.sysavio.watchpoint.pmm.entities;

/**
 * The order of constants fixes their ordinal values.
 */
public enum TitleStatus {
    NEW, READY, APPROVED, RETIRED
}
