/* Stand-in for a message of a rule run. */
package com.sysavio.marvin.udt;

public class ActionMessage {

    private final String message;

    public ActionMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
