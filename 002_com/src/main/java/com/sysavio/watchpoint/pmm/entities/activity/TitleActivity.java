package com.sysavio.watchpoint.pmm.entities.activity;

import com.sysavio.workflow.core.WFSearchResult;

/**
 * Mutable holder with no validation. The no-arg constructor leaves all three fields null, and
 * every setter accepts null.
 */
public class TitleActivity implements ITitleActivity {

	private Long titleId;
	private TitleActivityType activityType;
	private WFSearchResult shallowWorkFlowProcess;

	// empty ctor
	public TitleActivity() {
	}

	// @formatter:off
	/**
	 * Primary ctor.
	 * 
	 * @param titleId The title ID.
	 * @param shallowWorkFlowProcess The first portion of the work flow search result, e.g. ID.
	 * @param activityType The activity type.
	 */
	// @formatter:on
	public TitleActivity(Long titleId, WFSearchResult shallowWorkFlowProcess, TitleActivityType activityType) {
		// set all fields
		setTitleId( titleId );
		// Kept by reference, not copied. Per the setter's contract only the ID fields are valued,
		// so callers must not read other fields of this result.
		setShallowWorkFlowProcess( shallowWorkFlowProcess );
		// Nothing here derives the type from the process status. Keeping the two consistent is up
		// to whoever builds the activity.
		setActivityType( activityType );
	}

	/**
	 * Get Title ID.
	 * 
	 * @return Title ID.
	 */
	@Override
	public Long getTitleId() {
		return titleId;
	}

	/**
	 * Set Title ID.
	 * 
	 * @param titleId Title ID.
	 */
	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	/**
	 * Get the activity type.
	 * 
	 * @return The activity type.
	 */
	@Override
	public TitleActivityType getActivityType() {
		return activityType;
	}

	/**
	 * Set the activity type.
	 * 
	 * @param activityType The activity type.
	 */
	public void setActivityType(TitleActivityType activityType) {
		this.activityType = activityType;
	}

	/**
	 * Get the search result of the work flow process. Only the fields ID are valued, e.g. no others.
	 * 
	 * @return The first portion of the work flow results, e.g. ID.
	 */
	@Override
	public WFSearchResult getShallowWorkFlowProcess() {
		// Returns the same instance that was set, so changes made through it are visible to this
		// activity too.
		return shallowWorkFlowProcess;
	}

	/**
	 * Set the search result of the work flow process. Only the fields ID are to be valued, e.g. shallow,
	 * and no others.
	 * 
	 * @param shallowWorkFlowProcess The shallow work flow process search result, e.g. ID.
	 */
	public void setShallowWorkFlowProcess(WFSearchResult shallowWorkFlowProcess) {
		this.shallowWorkFlowProcess = shallowWorkFlowProcess;
	}

}
