package com.sysavio.watchpoint.pmm.entities;

/**
 * The order of constants fixes their ordinal values, which table pmm_title stores as titlestatusid:
 * the title SQL leaves out deleted titles as titlestatusid 5.
 */
public enum TitleStatus {
    NEW, READY, APPROVED, RETIRED, DRAFT, DELETED, COMMITTED, PLANNED
}
