/* Stand-in for a validation message of a rule run: its type, the rule set that raised it and whether
 * it is mailed. */
package com.sysavio.marvin.udt;

public class ValidationMessage extends ActionMessage {

    /** The kind of a validation message (named as the program's validation message types). */
    public enum MessageType {
        Error, Warning, Info
    }

    private final MessageType messageType;
    private final int ruleSetId;
    private Boolean isEmailNotify;

    public ValidationMessage(String message) {
        this(message, MessageType.Error, -1);
    }

    public ValidationMessage(String message, MessageType messageType, int ruleSetId) {
        super(message);
        this.messageType = messageType;
        this.ruleSetId = ruleSetId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public int getRuleSetId() {
        return ruleSetId;
    }

    public Boolean getIsEmailNotify() {
        return isEmailNotify;
    }

    public void setIsEmailNotify(Boolean isEmailNotify) {
        this.isEmailNotify = isEmailNotify;
    }
}
