/*
 * Holds fixed string codes naming title persistence failures; the class only carries static
 * constants, and its private constructor blocks instantiation.
 */
package com.sysavio.watchpoint.pmm.title;

/**
 * Error codes for the title persistence service.
 */
public final class TitlePersistenceErrorCodes {
    /**
     * Each code here is distinct, so new codes should also be unique.
     */
    public static final String SAVE_ERROR               = "TPS-001";
    public static final String SEARCH_ERROR             = "TPS-002";
    public static final String READ_DELETED_TITLE_ERROR = "TPS-003";
    public static final String ROLLBACK_ERROR           = "TPS-004";
    public static final String ROLLBACK_INVALID_REVISION_ERROR    = "TPS-005";
    public static final String ROLLBACK_SEARCH_ERROR               = "TPS-006";
    
    private TitlePersistenceErrorCodes() {
    }
}
