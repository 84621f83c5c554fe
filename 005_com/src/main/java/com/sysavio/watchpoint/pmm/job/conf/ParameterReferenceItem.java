package com.sysavio.watchpoint.pmm.job.conf;

/**
 * One job parameter of the parameter reference file: its name, value and the group it belongs to.
 */
public class ParameterReferenceItem {

    private String name;
    private String value;
    private ParameterReferenceGroup parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ParameterReferenceGroup getParent() {
        return parent;
    }

    public void setParent(ParameterReferenceGroup parent) {
        this.parent = parent;
    }
}
