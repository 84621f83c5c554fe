/*
 * Checked exception that the MediaPath dispatchers raise when a SchedulerService call or service
 * lookup fails, wrapping the underlying fault; generateResponse turns it into a nack reply.
 */
package com.sysavio.workflow.adaptor.dispatcher;

/**
 * 
 * Signals that a MediaPath API call failed.
 * 
 */
public class MediaPathAPIException extends Exception {

    private static final long serialVersionUID = -825231698444685567L;

    public MediaPathAPIException() {
        super();
    }

    public MediaPathAPIException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediaPathAPIException(String message) {
        super(message);
    }

    public MediaPathAPIException(Throwable cause) {
        super(cause);
    }

}
