package com.sysavio.watchpoint.pmm.schedule.search;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * The Schedule Search service provides schedule retrieval functionality.  Schedules can be retried via a search criteria
 * or by using specialised methods that this service provides to give premade search critera for a set types of objects.
 * There are also methods to retrieve previous schedules.
 */
public interface IScheduleSearchService extends Service {

	/**
	 * Run a search query, using a custom SearchCriteria
	 * @param criteria The fully formed SearchCriteria (define the query)
	 * @return The Results
	 */
	public Collection<Schedule> search(SearchCriteria criteria);

	/**
	 * Count the results that would be returned for a given search criteria
	 * @param criteria The fully formed SearchCriteria (define the query)
	 * @return The number of results
	 */
	public int count(SearchCriteria criteria);

	/**
	 * Get an ordered list of planners between two dates.
	 * @param pitchRuleId The pitch rule id we want planners for.  If null all planners are returned.
	 * @param fromDate From what date we want to start retrieving planners
	 * @param toDate The last date we want to retrieve planners for
	 * @return The planner collection
	 */
	public Collection<Planner> getPlannersByDateRange(Long pitchRuleId, Date fromDate, Date toDate);

	/**
	 * Get an ordered list of planners for a given date.
	 * @param pitchRuleId The pitch rule id we want planners for.  If null all planners are returned.
	 * @param date The date we want to retrieve planners for
	 * @return The planner collection
	 */
	public Collection<Planner> getPlannersByDate(Long pitchRuleId, Date date);

	/**
	 * Get an ordered set of pitch schedules between two dates
	 * @param pitchRuleId The pitch rule id we want pitch schedules for.  If null all schedulero returned.
	 * @param fromDate From what date we want to start retrieving pitch schedules
	 * @param toDate The last date we want to retrieve pitch schedules for
	 * @return The Pitch schedule collection
	 */
	public Collection<DistributionSchedule> getPitchSchedulesByDateRange(Long pitchRuleId, Date fromDate, Date toDate);

	/**
	 * Get any pitch schedule if it has the given date as a value (not constraint)
	 * @param pitchRuleId The pitch rule id we want pitch schedules for.  If null all schedule returned.
	 * @param date The constraint date to search for.
	 * @return The Pitch schedule collection
	 */
	public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(Long pitchRuleId, Date date);


	/**
	 * Get any pitch schedule if it has the given date as a value (not constraint) matching a set of statuses
	 * @param pitchRuleId The pitch rule id we want pitch schedules for.  If null all schedule returned.
	 * @param date The constraint date to search for.
	 * @param status vararg style parameter of statuses to search for
	 * @return The Pitch schedule collection
	 * @throws NullPointerException if status is null (there must be at least one entry
	 * @throws ArrayIndexOutOfBoundsException if status is zero sized.
	 */
	public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(Long pitchRuleId, Date date, ScheduleStatus ... status);

    /**
     * Given a Scheduler reference, attempt to get the previous version of the scheduler before
     * the given sched object. Some null checking will be performed but this is a best effort
     * @param sched The schedule whose schedulable object (such as MediaAsset, Title etc reference) we wish to search for
     * @return A previous version of sched.  Null if there wasn't one, or the same reference as the sched if it's the original in the history
     * @throws java.lang.NullPointerException sched or sched.getSchedulable() is null
     */
	public <T extends Schedule> T getPreviousSchedule(T sched);

    /**
     * A Schedulable Object can have many previous versions of Schedules attached to it.
     * @param sched Given a full backing object <code>schedulableObject</code> like a MediaItem, find all the schedule references
     *              to the object in the database and return them.
     * @param startIndex From what index do we start in the previous references (<code>0</code> being a null transfrom)
     */
    public <T extends Schedule> Collection<T> getPreviousSchedules(T sched, int startIndex);

    /** Planners of the partner on the date, each with the ids of its titles. */
    public Map<Long, Set<Long>> getPlanners(long partnerId, Date date);

    /** Approved pitch schedules of the context on the date, each with the ids of its titles. */
    public Map<Long, Set<Long>> getApprovedPitchSchedules(long contextId, Date date);

    public Long findEarliestUpcomingPlannerId(Title title);

    public Long findPastPlannerId(Title title);

}
