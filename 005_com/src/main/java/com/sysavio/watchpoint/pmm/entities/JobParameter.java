package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A value a job hands to its workflow template (a mapped variable) or the rule set it runs.
 */
public class JobParameter implements Serializable {

    private static final long serialVersionUID = -4187723391310513316L;

    private Long id;
    private String name;
    private String value;
    private Job job;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }
}
