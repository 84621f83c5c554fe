package com.sysavio.watchpoint.pmm.job.ui;

import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceItem;

import java.util.List;

/**
 * Interface for menu option provider for Job rule and Job parameter menus on the job UI
 */
public interface IMenuOptionProvider {

	/**
	 * Get list of menu options for the job rules
	 * @param specName
	 * @return
	 */
	List<ParameterReferenceItem> getJobRuleMenuOptions(String specName);
	
	/**
	 * Get list of menu options for the job parameters
	 * @param specName
	 * @return
	 */
	List<ParameterReferenceItem> getJobParameterMenuOptions(String specName);
	
}
