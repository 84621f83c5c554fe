package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * When a job runs: its rule type with the values of the type's parameters, the dates it is active
 * between, the timer class that turns it into a trigger and the callback class the trigger runs.
 */
public class Rule implements Serializable {

    private static final long serialVersionUID = -6301651245286727960L;

    private long id;
    private RuleType type;
    private List<RuleParameter> params = new ArrayList<RuleParameter>();
    private Date startDate;
    private Date endDate;
    private String timeClass;
    private String callbackClass;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RuleType getType() {
        return type;
    }

    public void setType(RuleType type) {
        this.type = type;
    }

    public List<RuleParameter> getParams() {
        return params;
    }

    public void setParams(List<RuleParameter> params) {
        this.params = params;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getTimeClass() {
        return timeClass;
    }

    public void setTimeClass(String timeClass) {
        this.timeClass = timeClass;
    }

    public String getCallbackClass() {
        return callbackClass;
    }

    public void setCallbackClass(String callbackClass) {
        this.callbackClass = callbackClass;
    }
}
