/*
 * Struts form for a partner's scheduler job page: the partner's context id, id, name and type
 * identify the page, jobs holds the rows shown, and jobIds receives the ids checked for
 * dissociation.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.job;

import java.util.ArrayList;
import java.util.List;
import org.apache.struts.action.ActionForm;

/**
 * The work-order scheduler jobs of a partner, and the ids of those selected to dissociate.
 */
public class SchedulerJobListForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so it reads 0 rather than null when never set.
	 */
	private long contextId;
	private Long partnerId;
	private String partnerName;
	private String partnerType;
	/**
	 * Starts as an empty array, so a submit with nothing checked yields no ids instead of null.
	 */
	private long[] jobIds = new long[0];
	private List<UIWOJob> jobs = new ArrayList<UIWOJob>();

	public long getContextId() {
		return contextId;
	}

	public void setContextId(long contextId) {
		this.contextId = contextId;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}

	public long[] getJobIds() {
		return jobIds;
	}

	public void setJobIds(long[] jobIds) {
		this.jobIds = jobIds;
	}

	public List<UIWOJob> getJobs() {
		return jobs;
	}

	public void setJobs(List<UIWOJob> jobs) {
		this.jobs = jobs;
	}

	/**
	 * Appends to whichever list is held now, including one passed to setJobs.
	 */
	public void add(UIWOJob job) {
		jobs.add(job);
	}
}
