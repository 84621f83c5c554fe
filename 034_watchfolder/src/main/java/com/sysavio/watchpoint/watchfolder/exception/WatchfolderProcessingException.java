/*
 * Unchecked exception for failures while handling watched files, thrown for example when the ADI
 * metadata file cannot be found.
 */
package com.sysavio.watchpoint.watchfolder.exception;

public class WatchfolderProcessingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WatchfolderProcessingException(String msg) {
        super(msg);
    }

    public WatchfolderProcessingException(Throwable e) {
        super(e);
    }

    public WatchfolderProcessingException(String msg, Throwable e) {
        super(msg, e);
    }
}
