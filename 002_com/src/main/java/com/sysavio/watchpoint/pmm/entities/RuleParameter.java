/*
 * Stores one value given to a rule's parameter as a serializable bean with a back reference to its
 * Rule. The class does no conversion between its two string values, and it checks neither of them
 * against the data type of the matching RuleTypeParameter.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A value given to one parameter of a rule: the parameter name, its internal value, the value as shown, and its position.
 */
public class RuleParameter implements Serializable {

    private static final long serialVersionUID = 694084230793894747L;

    private Long id;
    private String name;
    private String value;
    private String ruleParamValue;
    /**
     * The order is an Integer and may be null. Nothing in this class sorts by it.
     */
    private Integer order;
    private Rule rule;

    public RuleParameter() {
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRuleParamValue() {
        return ruleParamValue;
    }

    public void setRuleParamValue(String ruleParamValue) {
        this.ruleParamValue = ruleParamValue;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        // Sets only this side of the link to the owning rule; the Rule object is not touched.
        this.rule = rule;
    }

}
