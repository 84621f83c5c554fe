package com.sysavio.watchpoint.pmm.title;

/**
 * Holds the error codes used by the title persistence layer; only constants, never instantiated.
 */
public final class TitlePersistenceErrorCodes {
    /** Thrown if there is an error storing a title */
    public static final String SAVE_ERROR = "TPS-001";
    /** Thrown if there is an error searching for titles */
    public static final String SEARCH_ERROR = "TPS-002";
    /** Thrown if we try to read a title via ITitlePersistence.read and the title comes back as being marked as deleted */
    public static final String READ_DELETED_TITLE_ERROR = "TPS-003";

    /**
     * Private so the class cannot be instantiated.
     */
    private TitlePersistenceErrorCodes() {
    }
}
