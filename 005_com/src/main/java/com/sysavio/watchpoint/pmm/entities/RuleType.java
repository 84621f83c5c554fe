package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A kind of timer rule a job can follow (on a date, every N days, ...): its name, which is also
 * its lookup key, whether it applies to the titles of a container, and its parameters in order.
 */
public class RuleType implements Serializable {

    private static final long serialVersionUID = 2312371940857318811L;

    private Long id;
    private String name;
    private Boolean titlesAssociated = Boolean.FALSE;
    private List<RuleTypeParameter> params = new ArrayList<RuleTypeParameter>();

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

    public Boolean getTitlesAssociated() {
        return titlesAssociated;
    }

    public void setTitlesAssociated(Boolean titlesAssociated) {
        this.titlesAssociated = titlesAssociated;
    }

    public List<RuleTypeParameter> getParams() {
        return params;
    }

    public void setParams(List<RuleTypeParameter> params) {
        this.params = params;
    }
}
