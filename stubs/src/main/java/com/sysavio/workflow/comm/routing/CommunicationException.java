/* Stand-in for the workflow engine's routing failure (outside product). */
package com.sysavio.workflow.comm.routing;

public class CommunicationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
