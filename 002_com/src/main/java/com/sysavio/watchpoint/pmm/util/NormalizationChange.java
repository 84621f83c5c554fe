/*
 * Holds which rule and rule set normalized a title, along with the rule set name, as a mutable
 * value object.
 */
package com.sysavio.watchpoint.pmm.util;

public class NormalizationChange {

	private int ruleSetId;
	private int ruleId;
	private String ruleSetName;

	public NormalizationChange(int ruleSetId, int ruleId, String ruleSetName) {
		this.ruleSetId = ruleSetId;
		this.ruleId = ruleId;
		this.ruleSetName = ruleSetName;
	}

	public int getRuleSetId() {
		return ruleSetId;
	}

	public void setRuleSetId(int ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	public int getRuleId() {
		return ruleId;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleSetName() {
		return ruleSetName;
	}

	public void setRuleSetName(String ruleSetName) {
		this.ruleSetName = ruleSetName;
	}

	/**
	 * Produces a one-line note with a tab between the ids and a trailing space, e.g. name "Std"
	 * with ids 3 and 7 gives "The title is normalized by: Std(RuleSet ID: 3, a tab, Rule ID: 7).
	 * ".
	 */
	@Override
	public String toString() {
		return String.format("The title is normalized by: %s(RuleSet ID: %d\tRule ID: %d). ", ruleSetName, ruleSetId, ruleId);
	}

}
