/*
 * Describes one parameter slot of a rule type as a serializable bean. Its data type is one of the
 * RuleParameterDataType constants, and nothing here checks given values against that type.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A parameter that a rule type takes: its name, data type and whether it must be given.
 */
public class RuleTypeParameter implements Serializable {

    private static final long serialVersionUID = 53119622313738391L;

    private Long id;
    private String name;
    private RuleParameterDataType type;
    /**
     * The flag is a Boolean and is null until it is set, so callers decide what an unset flag
     * means.
     */
    private Boolean isRequired;
    /**
     * The position is a nullable Integer that this class neither sorts by nor checks for
     * duplicates.
     */
    private Integer order;

    public RuleTypeParameter() {
    }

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

    public RuleParameterDataType getType() {
        return type;
    }

    public void setType(RuleParameterDataType type) {
        this.type = type;
    }

    public Boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

}
