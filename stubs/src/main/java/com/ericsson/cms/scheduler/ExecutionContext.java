/* Stand-in for what a scheduled job run creates: the work orders and their common parameters. */
package com.ericsson.cms.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExecutionContext {

    private final List<ActionContext> actions = new ArrayList<>();
    private Map<String, String> commonWOParams;

    public void add(ActionContext action) {
        actions.add(action);
    }

    public List<ActionContext> getActions() {
        return actions;
    }

    public Map<String, String> getCommonWOParams() {
        return commonWOParams;
    }

    public void setCommonWOParams(Map<String, String> commonWOParams) {
        this.commonWOParams = commonWOParams;
    }
}
