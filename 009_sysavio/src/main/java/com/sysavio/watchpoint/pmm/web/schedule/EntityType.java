/*
 * Lists the two entity kinds, partner and site, each printing as its capitalised label.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

public enum EntityType {
    PARTNER("Partner"),
    SITE("Site");

    private String stringValue;

    private EntityType(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
