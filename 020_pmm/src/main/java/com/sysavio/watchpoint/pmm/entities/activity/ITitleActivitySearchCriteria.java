package com.sysavio.watchpoint.pmm.entities.activity;

import java.util.Set;

/**
 * Criteria used for searching for title activity.
 */
public interface ITitleActivitySearchCriteria {
    Set<Long> getTitleIDs();
    Set<TitleActivityType> getActivityTypes();
    /**
     * These two form the paging window: records skipped, then records returned.
     */
    Integer getStartRecord();
    Integer getRecordCount();
    TitleActivitySortField getSortField();
    /**
     * Provider IDs the search is restricted to; empty when not restricted.
     */
    Set<String> getProviderIds();
}
