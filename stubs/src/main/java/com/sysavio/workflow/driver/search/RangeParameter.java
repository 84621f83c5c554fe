/* Stand-in for the workflow engine's parameter "field between two bounds" (either bound may be open). */
package com.sysavio.workflow.driver.search;

public class RangeParameter extends SearchParameterBase {

    private Object from;
    private Object to;

    public RangeParameter(String fieldName, SearchType type) {
        this(fieldName, type, null, null);
    }

    public RangeParameter(String fieldName, SearchType type, Object from) {
        this(fieldName, type, from, null);
    }

    public RangeParameter(String fieldName, SearchType type, Object from, Object to) {
        super(fieldName, type, true);
        this.from = from;
        this.to = to;
    }

    public Object getFrom() {
        return from;
    }

    public void setFrom(Object from) {
        this.from = from;
    }

    public Object getTo() {
        return to;
    }

    public void setTo(Object to) {
        this.to = to;
    }

    @Override
    public String getPredicate() {
        if (from != null && to != null) {
            return "between " + literal(from) + " and " + literal(to);
        }
        if (from != null) {
            return ">= " + literal(from);
        }
        if (to != null) {
            return "<= " + literal(to);
        }
        return null;
    }
}
