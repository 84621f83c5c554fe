/* Stand-in for a parameter of a work-order job's timer rule (outside product, not served). */
package com.ericsson.cms.scheduler.entities;

public class ScheduleRuleParameter {

    private final int order;
    private final String value;

    public ScheduleRuleParameter(int order, String value) {
        this.order = order;
        this.value = value;
    }

    public int getOrder() {
        return order;
    }

    public String getValue() {
        return value;
    }
}
