package com.sysavio.watchpoint.pmm.job.referenceEvaluator;

import java.util.Date;

/**
 * Helper class that should carry data used to build parameter references.
 * 
 *
 */
public class JobData {

	/**
	 * The date may be null; formatting a null date fails later, during substitution.
	 */
	public JobData(Date jobExecutionDate) {
		this.jobExecutionDate = jobExecutionDate;
	}

	private Date jobExecutionDate;

	/**
	 * @return the job execution date
	 */
	public Date getJobExecutionDate() {
		return jobExecutionDate;
	}

	public void setJobExecutionDate(Date jobExecutionDate) {
		this.jobExecutionDate = jobExecutionDate;
	}

}
