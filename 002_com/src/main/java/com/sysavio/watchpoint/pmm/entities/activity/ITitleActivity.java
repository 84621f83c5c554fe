package com.sysavio.watchpoint.pmm.entities.activity;

import com.sysavio.workflow.core.WFSearchResult;

/**
 * Read-only view of one workflow process run against a title. Values are set only through the
 * implementing class.
 */
public interface ITitleActivity {

	/**
	 * Get the Title ID of the title enacted on.
	 * 
	 * @return The title ID.
	 */
	public Long getTitleId();

	/**
	 * Get the Process ID of the WorkFlow Process submitted.
	 * 
	 * @return The first portion of the WorkFlow process, e.g. ID.
	 */
	public WFSearchResult getShallowWorkFlowProcess();

	/**
	 * Get the Activity Type of the activity.
	 * 
	 * @return The activity type.
	 */
	public TitleActivityType getActivityType();

}
