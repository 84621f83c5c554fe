package com.sysavio.watchpoint.pmm.web.formbeans.job;

import java.io.Serializable;

/**
 * A parameter of a job's timer rule as the job page shows it: its value and its place in the rule.
 */
public class RuleParameterForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ruleParamValue;
	private int order;

	public String getRuleParamValue() {
		return ruleParamValue;
	}

	public void setRuleParamValue(String ruleParamValue) {
		this.ruleParamValue = ruleParamValue;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
