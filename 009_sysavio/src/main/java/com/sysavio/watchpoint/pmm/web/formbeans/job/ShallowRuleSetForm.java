package com.sysavio.watchpoint.pmm.web.formbeans.job;

import java.io.Serializable;

/**
 * A rule set that a job can run, as the job page offers it: its id, package and rule name.
 */
public class ShallowRuleSetForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String packageName;
	private final String ruleName;

	public ShallowRuleSetForm(String id, String packageName, String ruleName) {
		this.id = id;
		this.packageName = packageName;
		this.ruleName = ruleName;
	}

	public String getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRuleName() {
		return ruleName;
	}
}
