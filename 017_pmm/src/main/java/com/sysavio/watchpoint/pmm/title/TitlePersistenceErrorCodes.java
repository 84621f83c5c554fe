/*
 * Codes that persistence exceptions carry; InactiveTitleException always passes
 * READ_DELETED_TITLE_ERROR to its superclass.
 */
package com.sysavio.watchpoint.pmm.title;

/**
 * Error codes for title persistence operations.
 */
public final class TitlePersistenceErrorCodes {
    public static final String SAVE_ERROR = "TPS-001";
    public static final String SEARCH_ERROR = "TPS-002";
    public static final String READ_DELETED_TITLE_ERROR = "TPS-003";
    public static final String ROLLBACK_ERROR = "TPS-004";
    public static final String ROLLBACK_INVALID_REVISION_ERROR = "TPS-005";
    public static final String ROLLBACK_SEARCH_ERROR = "TPS-006";
    public static final String LOAD_INVALID_TITLE = "TPS-007";
    public static final String READ_COMMITTED_TITLE_ERROR = "TPS-008";
    public static final String LOAD_TITLE_ERROR = "TPS-009";

    /**
     * A private constructor in a final class means no instances or subclasses can exist, so
     * callers only read the static constants.
     */
    private TitlePersistenceErrorCodes(){}
}
