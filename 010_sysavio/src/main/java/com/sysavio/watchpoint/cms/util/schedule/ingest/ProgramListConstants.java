package com.sysavio.watchpoint.cms.util.schedule.ingest;

/**
 * Contains all the constants required for the program list
 *
 */
public class ProgramListConstants {
    
    /**
     * Absolute path, so it only matches when titles is the document root.
     */
    public static String PROGRAMLIST_TITLE_XPATH = "/titles/title";
}
