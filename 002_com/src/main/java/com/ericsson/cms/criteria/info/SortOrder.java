package com.ericsson.cms.criteria.info;

/**
 * The direction of a sort, with its SQL keyword.
 */
public enum SortOrder {
    ASCENDING("ASC"),
    DESCENDING("DESC");

    private final String sql;

    SortOrder(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
