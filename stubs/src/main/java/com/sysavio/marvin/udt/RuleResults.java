/* Stand-in for the results of a rule run: its messages, priority and normalized values. */
package com.sysavio.marvin.udt;

import java.util.ArrayList;
import java.util.List;

public class RuleResults {

    private final List<ActionMessage> messages = new ArrayList<>();
    private Priority priority;

    public List<ActionMessage> getMessages() {
        return messages;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
