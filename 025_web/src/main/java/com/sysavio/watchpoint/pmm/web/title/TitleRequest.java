package com.sysavio.watchpoint.pmm.web.title;

/**
 * Names of the paging and sorting request parameters of the title list. The entries starting
 * with "&" are ready to append to a query string, and the plain ones are used for parameter
 * lookups.
 */
public enum TitleRequest {
    START("&start="),
    START_PARAMETER("start"),
    PAGE_SIZE("&pageSize="),
    PAGE_SIZE_PARAMETER("pageSize"),
    SORT_ORDER("&sortOrder="),
    SORT_ORDER_PARAMETER("sortOrder"),
    SORT_COLUMN("&sortBy="),
    SORT_COLUMN_PARAMETER("sortBy");

    private String key;

    TitleRequest(String key) {
        this.key = key;
    }

    public String toString() {
        return key;
    }
}
