/* Stand-in for the timer rule of a work-order job (outside product, not served): its type and its parameters
 * in order. */
package com.ericsson.cms.scheduler.entities;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRule {

    public enum Type { ONDATE, DAILY, WEEKLY, MONTHLY }

    private final Type type;
    private final List<ScheduleRuleParameter> params = new ArrayList<>();

    public ScheduleRule(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public List<ScheduleRuleParameter> getParams() {
        return params;
    }
}
