/*
 * Reports failed title validation with a list of messages; the annotation marks it as an
 * application exception that rolls back the container transaction. The exception text is built
 * from the messages.
 */
package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.ApplicationException;

/**
 * A title failed validation; the messages say why.
 */
@ApplicationException(rollback = true)
public class TitleValidationException extends Exception {

    private static final long serialVersionUID = 7381565123071349022L;

    private final List<TitleValidationMessage> messages;

    public TitleValidationException(String message) {
        super(message);
        // An empty list rather than null, so getMessages never returns null.
        this.messages = new ArrayList<TitleValidationMessage>();
    }

    public TitleValidationException(List<TitleValidationMessage> messages) {
        super(toText(messages));
        // A null list is replaced by an empty one, for the same reason.
        this.messages = messages != null ? messages : new ArrayList<TitleValidationMessage>();
    }

    public List<TitleValidationMessage> getMessages() {
        return messages;
    }

    /**
     * Two messages with texts "A" and "B" give "A; B"; a null or empty list gives the fixed
     * default text.
     */
    private static String toText(List<TitleValidationMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return "Title validation failed";
        }
        StringBuilder text = new StringBuilder();
        for (TitleValidationMessage message : messages) {
            if (text.length() > 0) {
                text.append("; ");
            }
            text.append(message.getMessage());
        }
        return text.toString();
    }
}
