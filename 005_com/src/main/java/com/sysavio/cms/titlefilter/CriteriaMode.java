package com.sysavio.cms.titlefilter;

/**
 * Which titles a saved title filter searches: master titles, series or site titles. The int value is
 * what the saved filter stores.
 */
public enum CriteriaMode {
    MASTER(0), SERIES(1), SITE(2);

    private final int intValue;

    CriteriaMode(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
