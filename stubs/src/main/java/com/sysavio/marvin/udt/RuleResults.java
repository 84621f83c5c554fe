/* Stand-in for the results of a rule run: its messages, whether each rule set's messages are mailed,
 * the priority, the normalized title and the normalized item built from it. */
package com.sysavio.marvin.udt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleResults {

    private final List<ActionMessage> messages = new ArrayList<>();
    private final Map<Integer, Boolean> ruleSetEmailNotifyMap = new HashMap<>();
    private Priority priority;
    private Object title;
    private Object normalizedItem;

    public List<ActionMessage> getMessages() {
        return messages;
    }

    /** Whether the messages of a rule set are mailed, by rule set id. */
    public Map<Integer, Boolean> getRuleSetEmailNotifyMap() {
        return ruleSetEmailNotifyMap;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @SuppressWarnings("unchecked")
    public <T> T getTitle() {
        return (T) title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    @SuppressWarnings("unchecked")
    public <T> T getNormalizedItem() {
        return (T) normalizedItem;
    }

    public void setNormalizedItem(Object normalizedItem) {
        this.normalizedItem = normalizedItem;
    }
}
