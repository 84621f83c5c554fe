/*
 * One row of the partner job list, filled through setters and read by the page; the two ids are
 * separate fields, a numeric id and a string job id.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.job;

/**
 * A work-order scheduler job as the partner job list shows it: its rule type and parameter values in order.
 */
public class UIWOJob {

	private Long id;
	private String jobId;
	/**
	 * False until set.
	 */
	private boolean active;
	private String name;
	private String ruleType;
	private String[] ruleParams;
	private String template;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	/**
	 * Returns the stored array itself, so changing its elements changes this job's parameters.
	 */
	public String[] getRuleParams() {
		return ruleParams;
	}

	public void setRuleParams(String[] ruleParams) {
		this.ruleParams = ruleParams;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
