package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Reads workflow activity per title. Lists follow a split convention: null when the title has no
 * activity, empty when the title id is invalid. Callers must therefore null-check before
 * iterating. A null activity type drops the type filter, and a negative maxResults removes the
 * limit. Counts come back boxed as Long.
 */
public interface ITitleActivityService extends Service {

	/**
	 * Get all activity for the given title.
	 * 
	 * @param titleId Title ID.
	 * @return A list of all activities performed to this title, null if none, empty if invalid title ID.
	 */
	public List<ITitleActivity> getActivity(long titleId);

	/**
	 * Get the count of all activities that matches the given title ID criteria.
	 * 
	 * @param titleId Title ID.
	 * @return The count.
	 */
	public Long countActivity(long titleId);

	/**
	 * Get specific activity for the given title.
	 * 
	 * @param titleId Title ID.
	 * @param activityType The type of activities, null is permitted but ignored.
	 * @return A list of activities of the given type for the given title ID, null if none, empty if
	 * invalid title ID.
	 */
	public List<ITitleActivity> getActivity(long titleId, TitleActivityType activityType);

	/**
	 * Get the count of specific activity that matches the given criteria.
	 * 
	 * @param titleId Title ID.
	 * @param activityType The type of activities, null is permitted but ignored.
	 * @return The count.
	 */
	public Long countActivity(long titleId, TitleActivityType activityType);

	/**
	 * Get specific activity for the given title.
	 * 
	 * @param titleId Title ID.
	 * @param activityType The type of activities, null is permitted but ignored.
	 * @param maxResults The max number of items to return, ignored if negative.
	 * @return A list of activities of the given type for the given title ID, limited to the given max
	 * results if not ignorable, null if none, empty if invalid title ID.
	 */
	public List<ITitleActivity> getActivity(long titleId, TitleActivityType activityType, int maxResults);

	/**
	 * Get all activity for the given title ID, which recations matching the TitleActivityType.
	 * 
	 * @param criteria Search criteria.
	 * @return A list of all activities that matches the given title ID criteria, null if none, empty if
	 * invalid title ID.
	 * @see ITitleActivitySearchCriteria
	 */
	public List<ITitleActivity> getActivity(ITitleActivitySearchCriteria criteria);

	/**
	 * Get total count of all activity for the given title ID, which recations matching the
	 * TitleActivityType.
	 * 
	 * @param criteria Search criteria.
	 * @return The count.
	 * @see ITitleActivitySearchCriteria
	 */
	public Long countActivity(ITitleActivitySearchCriteria criteria);

}
