/*
 * Checked exception for metadata configuration failures, built from either a message or a wrapped
 * cause.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

public class MetadataConfigException extends Exception {
    private static final long serialVersionUID = -4134720401487752957L;

    public MetadataConfigException(String message) {
        super(message);
    }


    public MetadataConfigException(Throwable t) {
        super(t);
    }
}
