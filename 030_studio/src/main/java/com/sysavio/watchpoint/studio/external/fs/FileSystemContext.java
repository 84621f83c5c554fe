package com.sysavio.watchpoint.studio.external.fs;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;

/**
 * Persistence context that only carries a file system location; every transaction and lifecycle
 * call is a no-op, so there is nothing to commit or roll back.
 */
public class FileSystemContext implements IPersistenceContext {
    private String location;

    public FileSystemContext(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void beginTransaction() {
        // Nothing to do.
    }

    public void close() {
        // Nothing to do.
    }

    public void commitTransaction() {
        // Nothing to do.
    }

    /**
     * Always returns null because no transaction object exists.
     */
    public Object getCurrentTransaction() {
        // Nothing to do.
        return null;
    }

    public void initialize() {
        // Nothing to do.
    }

    public void rollbackTransaction() {
        // Nothing to do.
    }

}
