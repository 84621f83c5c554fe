/*
 * Holds an HQL query string plus flags saying which named parameters it contains, so the caller
 * binding parameters sets only those present and skips the rest; nothing changes the values after
 * construction.
 */
package com.sysavio.watchpoint.pmm.partner.dao;

/**
 * The metadata to generate condition sql.
 */
public class PartnerSearchSqlMetadata {
    private String sql;
    /**
     * True when the query contains :userName, which must then be bound.
     */
    private boolean specifyUserName;
    private boolean specifyType;
    /**
     * True when the query contains :searchIds, bound as a list of partner ids.
     */
    private boolean specifyPartnerIds;

    public PartnerSearchSqlMetadata(String sql, boolean specifyUserName, boolean specifyType, boolean specifyPartnerIds) {
        this.sql = sql;
        this.specifyUserName = specifyUserName;
        this.specifyType = specifyType;
        this.specifyPartnerIds = specifyPartnerIds;
    }

    public String getSql() {
        return this.sql;
    }

    public boolean isSpecifyUserName() {
        return this.specifyUserName;
    }

    public boolean isSpecifyType() {
        return this.specifyType;
    }

    public boolean isSpecifyPartnerIds() {
        return this.specifyPartnerIds;
    }
}
