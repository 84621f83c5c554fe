package com.sysavio.watchpoint.pmm.title.ingest;

/**
 * A title could not be created or updated from a package, metadata or content file.
 */
public class TitleIngestException extends Exception {

    private static final long serialVersionUID = 2301859410562748143L;

    public TitleIngestException(String message) {
        super(message);
    }

    public TitleIngestException(String message, Throwable cause) {
        super(message, cause);
    }

    public TitleIngestException(Throwable cause) {
        super(cause);
    }
}
