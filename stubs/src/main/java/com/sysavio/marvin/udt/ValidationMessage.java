/* Stand-in for a validation message of a rule run. */
package com.sysavio.marvin.udt;

public class ValidationMessage extends ActionMessage {

    public ValidationMessage(String message) {
        super(message);
    }
}
