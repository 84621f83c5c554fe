/*
 * Runs two fixed schedule searches through the IScheduleSearchService found in the default service
 * registry: active pitch schedules for a context, and active planners for a source partner. Each
 * search builds one entity with an active flag of 1, an id match, a date range parameter given
 * only today's date, and an ascending sort on that date, then limits the result to five records.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Helper class for GUI searches.
 */
public class GUISearchHelper{

	
	/** Number of records to be displayed. */
	private static final int FIVE_RECORDS = 5;

	/**
	 * This method fetches the current pitches.
	 * 
	 * @param contextId
	 *            context id
	 * @return returns the collection with pitch records.
	 */
	public static Collection<Schedule> getCurrentPitchSchedules(
			 Long contextId) {
		SearchCriteria criteria = new SearchCriteria();
		// Entity "pitch" over DistributionSchedule with alias "d"; every parameter below is added
		// to this entity rather than to the criteria itself.
		Entity e = new Entity("pitch", DistributionSchedule.class, "d");
		e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(),
				SearchType.NUMERIC, 1));
		e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(),
				SearchType.NUMERIC, contextId));

		// Today is taken from the system clock and formatted in the default time zone, so the date
		// value passed to the search changes at local midnight.
		Date today = new Date();
		// The range gets a single date string in year-month-day form as its only value.
		RangeParameter range = new RangeParameter(
				ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE,
				new SimpleDateFormat("yyyy-MM-dd").format(today));
		e.addParameter(range);

		e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE
				.toString(), SortingOrder.ASCENDING));

		criteria.addParameter(e);
		// Caps the result at FIVE_RECORDS, together with the ascending date sort.
		criteria.setRecordsCount(FIVE_RECORDS);

		// The service is looked up on every call; neither method keeps a reference to it.
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IScheduleSearchService searchService = registry
				.lookup(IScheduleSearchService.class);
		return searchService.search(criteria);
	}
	
	/**
	 * This method collects the current planners for the given source partner.
	 * @param partnerId : The id of the source partner to get the planners for
	 * @return Collection<Schedule>
	 */
	public static Collection<Schedule> getCurrentPlanners(Long partnerId){
		SearchCriteria criteria = new SearchCriteria();
		// Entity "planner" over Planner with alias "p", filtered in the same way as the pitch
		// search.
		Entity e = new Entity("planner", Planner.class, "p");
		e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(),
				SearchType.NUMERIC, 1));
		// This search uses the literal keys "sourcePartnerID" and "date" where the pitch search
		// uses ScheduleSearchKey constants.
		e.addParameter(new ValueParameter("sourcePartnerID",
				SearchType.NUMERIC, partnerId));

		Date today = new Date();
		RangeParameter range = new RangeParameter(
				"date", SearchType.DATE,
				new SimpleDateFormat("yyyy-MM-dd").format(today));
		e.addParameter(range);

		e.addParameter(new SortParameter("date", SortingOrder.ASCENDING));

		criteria.addParameter(e);
		criteria.setRecordsCount(FIVE_RECORDS);

		ServiceRegistry registry = ServiceRegistry.getDefault();
		IScheduleSearchService searchService = registry
				.lookup(IScheduleSearchService.class);
		return searchService.search(criteria);
	}
	
}
