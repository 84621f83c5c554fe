/* Stand-in for the rules engine's summary of a rule set (outside product, not served): called members only. */
package com.sysavio.marvin.udt;

import java.io.Serializable;

public class ShallowRuleSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long ruleSetId;
	private final String packageName;
	private final String ruleName;

	public ShallowRuleSet(long ruleSetId, String packageName, String ruleName) {
		this.ruleSetId = ruleSetId;
		this.packageName = packageName;
		this.ruleName = ruleName;
	}

	public long getRuleSetId() {
		return ruleSetId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRuleName() {
		return ruleName;
	}
}
