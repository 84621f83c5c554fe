package com.sysavio.watchpoint.studio.external.fs;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;

/**
 * A FileSystemContextFactory instantiates a concrete IPersistenceContext for a filesystem.
 */
public class FileSystemContextFactory extends PersistenceContextFactory {

    /**
     * Handed unchanged to every context this factory creates, so all of them point at the same
     * location.
     */
    private String location;

    /***
     * Create a FileSystemContextFactory pointed to the specified location.
     *
     * @param location the file system location.
     */
    public FileSystemContextFactory(String location) {
        super();
        this.location = location;
    }

    /**
     * Return a concrete IPersistenceContext.
     */
    public IPersistenceContext createPersistenceContext() {

        // Each call returns a new context; contexts are not shared or cached.
        return new FileSystemContext(location);
    }

}
