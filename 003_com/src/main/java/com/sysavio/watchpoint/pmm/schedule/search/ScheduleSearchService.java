/*
 * Looks up planners and distribution schedules by owner and pitch day. Criteria-based lookups
 * build an Entity with an active flag, a partner or context id and pitch-date parameters formatted
 * as yyyy-MM-dd, then pass the SearchCriteria to the inherited search through searchSchedules.
 * getPlanners and getApprovedPitchSchedules instead run HQL in their own Hibernate session and
 * group the (schedule id, title id) rows into a map. The title-based finders read the title's
 * lists in memory and compare their dates with midnight today in the default time zone.
 */
package com.sysavio.watchpoint.pmm.schedule.search;

import com.sysavio.watchpoint.pmm.assetlist.AssetListSearchService;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

public class ScheduleSearchService extends AssetListSearchService<Schedule> implements IScheduleSearchService
{
    /** Creates new instance of schedule search service. */
    public ScheduleSearchService()
    {
        super("Schedule Search");
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private <T extends Schedule> Collection<T> searchSchedules(SearchCriteria criteria)
    {
        // The cast goes through the raw Collection because the inherited search returns Schedule
        // elements. The elements are not checked, so the caller's T must match the entity class
        // put into the criteria, or a ClassCastException appears when an element is used.
        Collection<T> planners = (Collection<T>) (Collection) super.search(criteria);
        return planners;
    }
    
    /** {@inheritDoc} */
    public Collection<Planner> getPlannersByDateRange(Long partnerId, Date start, Date end)
    {
        // One bound may be null, which leaves that side of the range open, but both may not be
        // null.
        if(start == null && end == null)
            throw new ScheduleRuntimeException("At least one bound of the interval must be specified");
     
        SearchCriteria criteria = new SearchCriteria();
        //compose planner criteria
        Entity e = new Entity("planner", Planner.class, "p");
        //is active
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        //by partner id
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.PARTNER_ID.toString(), SearchType.NUMERIC, partnerId));
      
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        //add relevant date parameters
        RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
        if(start  != null)
            range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(start));
        if(end != null)
            range.setTo(formatter.format(end));
        e.addParameter(range);
        criteria.addParameter(e);
        return searchSchedules(criteria);
    }
    
    /** {@inheritDoc} */
    public Collection<Planner> getPlannersByDate(Long partnerId, Date date)
    {
        if(date == null)
            throw new ScheduleRuntimeException("Planner arrival date must be specified");
     
        SearchCriteria criteria = new SearchCriteria();
        //compose planner criteria
        Entity e = new Entity("planner", Planner.class, "p");
        //is active
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        //by partner id
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.PARTNER_ID.toString(), SearchType.NUMERIC, partnerId));
      
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        
        // A single value parameter matches only the formatted day, so the time of the date
        // argument plays no part.
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(date)));
        criteria.addParameter(e);
        return searchSchedules(criteria);
    }
    
    /** {@inheritDoc} */
    public Map<Long, Set<Long>> getPlanners(long partnerId, Date date)
    {
    	// TRUNC compares only the day part of p.date. ORDER BY p.id keeps each planner's rows
    	// together, and the grouping loop below depends on that.
    	String queryStr = "SELECT p.id, t.id FROM Planner p, Title t WHERE p.isActive = 1 AND p.sourcePartnerID = :partnerId " +
    			" AND TRUNC(p.date) = :date " +
    			" AND t.id in elements(p.titles) ORDER BY p.id";
    	
    	// Each call opens its own session, and the finally block closes it even when the query or
    	// a cast fails.
    	Session session = HibernateContext.getContext().openSession();
    	try {
    	Query query = session.createQuery(queryStr);
    	query.setLong("partnerId", partnerId);
        // The bound date is cut to midnight so it equals the TRUNC output. The date must not be
        // null, because getStartOfTheDay sets a calendar from it.
        query.setDate("date", getStartOfTheDay(date));

        Map<Long, Set<Long>> plannerTitlesMap = new HashMap<Long, Set<Long>>();
    	Iterator<?> iter = query.iterate();
    	Long plannerId = null;
    	Set<Long> titleIds = null;
    	
        while(iter.hasNext()) 
        {
            // result[0] is planner id
        	// result[1] is title id
            Object[] values = (Object[]) iter.next();
            
            // A new set starts whenever the planner id changes. For example, the rows (7,1),
            // (7,2), (9,1) give {7:[1,2], 9:[1]}. A planner with no titles yields no rows and does
            // not appear in the map.
            if(plannerId == null || !plannerId.equals((Long)values[0]))
        	{
        		plannerId = (Long) values[0];
        		titleIds = new HashSet<Long>();
        		plannerTitlesMap.put(plannerId, titleIds);
        	}
            
            // The set drops a title id that repeats for the same planner.
            titleIds.add((Long)values[1]);
        }

    	return plannerTitlesMap;
    	} finally {
    	    session.close();
    	}
    }

    /** {@inheritDoc} */
	public Map<Long, Set<Long>> getApprovedPitchSchedules(long contextId, Date date)
	{
    	StringBuilder queryStrBuilder = new StringBuilder("SELECT s.id, t.id FROM DistributionSchedule s, Title t WHERE s.isActive = 1 AND s.contextID = :contextId " +
    			" AND TRUNC(s.date) = :date AND s.status = ");
    	// The status is written into the query as the enum ordinal, so the stored status must hold
    	// ordinals. Reordering the ScheduleStatus constants changes which rows match.
    	queryStrBuilder.append (ScheduleStatus.APPROVED.ordinal());
		queryStrBuilder.append (" AND t.id in elements(s.titles) ORDER BY s.id");

    	Session session = HibernateContext.getContext().openSession();
    	try {
    	Query query = session.createQuery(queryStrBuilder.toString());
    	query.setLong("contextId", contextId);
        query.setDate("date", getStartOfTheDay(date));

        Map<Long, Set<Long>> scheduleTitlesMap = new HashMap<Long, Set<Long>>();
    	Iterator<?> iter = query.iterate();
    	Long scheduleId = null;
    	Set<Long> titleIds = null;
    	
        while(iter.hasNext()) 
        {
            // result[0] is schedule id
        	// result[1] is title id
            Object[] values = (Object[]) iter.next();
            
            // The grouping works the same way as in getPlanners. It relies on ORDER BY s.id, so
            // each schedule id is put into the map once.
            if(scheduleId == null || !scheduleId.equals((Long)values[0]))
        	{
        		scheduleId = (Long) values[0];
        		titleIds = new HashSet<Long>();
        		scheduleTitlesMap.put(scheduleId, titleIds);
        	}
            
            titleIds.add((Long)values[1]);
        }

    	return scheduleTitlesMap;
    	} finally {
    	    session.close();
    	}
    }

	/**
	 * Returns midnight of the given day in the default time zone. This matches the TRUNC
	 * comparison in the HQL queries.
	 */
	private Date getStartOfTheDay(Date date) 
	{
    	Calendar c = Calendar.getInstance();
        c.setTime(date);
        resetTime(c);
        return c.getTime();
	}
    
    /** {@inheritDoc} */
    public Collection<DistributionSchedule> getPitchSchedulesByDateRange(Long contextId, Date start, Date end)
    {
        // One bound may be null, but not both. A null start leaves the range open below. The end
        // is treated as exclusive by addDateCriterion.
        if(start == null && end == null)
            throw new ScheduleRuntimeException("At least one bound of the interval must be specified");
     
        SearchCriteria criteria = new SearchCriteria();
        //compose schedule criteria
        Entity e = new Entity("schedule", DistributionSchedule.class, "d");
        //is active
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        //by context id
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        //range
        addDateCriterion(e, start, end);
        criteria.addParameter(e);
        return searchSchedules(criteria); 
    }
    
    /** {@inheritDoc} */
    public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(Long contextId, Date date)
    {
        if(date == null)
            throw new ScheduleRuntimeException("Pitch date must be specified");
     
        SearchCriteria criteria = new SearchCriteria();
        //compose schedule criteria
        Entity e = new Entity("schedule", DistributionSchedule.class, "d");
        //is active
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        //by context id
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        
        // The next day is passed as an exclusive end, and addDateCriterion subtracts the day
        // again. So a date on Tuesday at 15:00 gives the range Tuesday to Tuesday, which matches
        // only that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        Date nextDay = calendar.getTime();
        addDateCriterion(e, date, nextDay);
        criteria.addParameter(e);
        return searchSchedules(criteria);
    }
    
    /** {@inheritDoc} */
    public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(Long contextId, Date date, ScheduleStatus... status)
    {
        // No null check is made here. The date is required all the same, because with a null end
        // addDateCriterion formats it as a single value.
        SearchCriteria criteria = new SearchCriteria();
        //compose schedule criteria
        Entity e = new Entity("schedule", DistributionSchedule.class, "d");
        //is active
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        //by context id
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        //pitch date
        addDateCriterion(e, date, null);
        //status
        ListParameter scheduleList = new ListParameter(ScheduleSearchKey.STATUS.toString(), SearchType.NUMERIC);
        // Statuses are matched by ordinal, the same encoding that getApprovedPitchSchedules uses.
        Object[] statusOrdinals = new Object[status.length];
        for (int i = 0; i < status.length; i++)
        {
            statusOrdinals[i] = status[i].ordinal();
        }
        scheduleList.addValues(statusOrdinals);
        e.addParameter(scheduleList);
        criteria.addParameter(e);
        return searchSchedules(criteria);
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
	public <T extends Schedule>T getPreviousSchedule(T schedule)
    {
        // Asks for at most one record. Because the results are sorted by descending pitch date,
        // that record is the nearest earlier schedule. The method returns null when there is none.
        Collection<T> schedules = getPreviousSchedules(schedule, 1);
        if(schedules != null && !schedules.isEmpty())
            return schedules.iterator().next();
        return null;
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
	public <T extends Schedule> Collection<T> getPreviousSchedules(T schedule, int count)
    {
        SearchCriteria criteria = new SearchCriteria();
        //compose schedule criteria
        Entity e = new Entity("schedule", schedule.getClass(), "d");
        //is active
        e.addParameter(new ValueParameter(
                ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        // A planner is narrowed to its source partner and a distribution schedule to its context.
        // Any other subtype gets only the active filter.
        if(schedule instanceof Planner)
        {
            Planner planner = Planner.class.cast(schedule);
            //by partner id
            e.addParameter(new ValueParameter(
                    ScheduleSearchKey.PARTNER_ID.toString(), 
                        SearchType.NUMERIC, planner.getSourcePartnerID()));
        }
        else if(schedule instanceof DistributionSchedule)
        {
            DistributionSchedule pitch = DistributionSchedule.class.cast(schedule);
            //by context id (customer)
            e.addParameter(new ValueParameter(
                    ScheduleSearchKey.CONTEXT.toString(), 
                        SearchType.NUMERIC, pitch.getContextID()));
        }
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        //add relevant date parameters
        RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
        //add date parameters
        Date to = decrementDay(schedule.getDate());
        range.setTo(formatter.format(to));
        e.addParameter(range);
        e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.DESCENDING));
        criteria.addParameter(e);
        criteria.setRecordsCount(count);
        return searchSchedules(criteria);
    }
    
    //compose one range criterion, or one value criterion if end is null
    private void addDateCriterion(Entity e, Date start, Date end)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        if(end != null)
        {
            // A null start gives a range with an open lower bound.
            RangeParameter range = new RangeParameter(
                    ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, start == null ? null : formatter.format(start));
            //add date parameters
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(end);
            // The end is treated as exclusive. One day is subtracted, so the upper bound is the
            // last day included. For example, an end on Friday gives a bound of Thursday.
            calendar.add(Calendar.DATE, -1);
            range.setTo(formatter.format(calendar.getTime()));
            e.addParameter(range);
        }
        else
        {
            // With no end, start must not be null, because it is formatted directly here.
            ValueParameter parameter = new ValueParameter(
                ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, 
                  new SimpleDateFormat("yyyy-MM-dd").format(start));
            e.addParameter(parameter);
        }
    }
        
    /**
     * Moves back one calendar day and keeps the time of day. getPreviousSchedules uses it to
     * exclude the schedule's own day.
     */
    private Date decrementDay(Date date)
    {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

	/** {@inheritDoc} */
    public Long findEarliestUpcomingPlannerId(Title title) 
    {
    	// Collects the title's planner lists dated at or after midnight today. A planner dated
    	// later today counts as upcoming. The earliest of them is found by sorting by date in
    	// ascending order.
    	List<Schedule> upcomingPlanners = new ArrayList<Schedule>();
		Date now = getToday(); 
	
		Collection<IAssetList> associatedAssetLists = title.getTitlelists();
		if (associatedAssetLists != null)
		{
			for (IAssetList associatedAssetList : associatedAssetLists)
			{
				if (associatedAssetList.getType() == TitleListType.PLANNER)
				{
					// This cast assumes that any list typed PLANNER is a Schedule.
					Schedule associatedPlanner = (Schedule)associatedAssetList;
					
					if (associatedPlanner.getDate().compareTo(now) >= 0)
					{
						upcomingPlanners.add(associatedPlanner);
					}
				}
			}
		}
		
		// Sort planners in ascending order (due date)
		if (upcomingPlanners.isEmpty())
		{
			// A null result means the title has no lists, no planner lists, or no planner from
			// today onward.
			return null;
		}
		
		Collections.sort(upcomingPlanners, 
				new Comparator<Schedule>()
				{
					public int compare(Schedule o1, Schedule o2) 
					{
						return o1.getDate().compareTo(o2.getDate());
					}
				});
		
		// After the ascending sort, the first element has the nearest upcoming date.
		return upcomingPlanners.get(0).getId();
	}
    
	/** {@inheritDoc} */
	public Long findPastPlannerId(Title title)
	{
		// Keeps planners dated at or before midnight today. A planner dated at 10:00 today is
		// later than midnight, so it is not past; findEarliestUpcomingPlannerId treats it as
		// upcoming. Only a planner at exactly midnight today is counted by both methods.
		List<Schedule> pastPlanners = new ArrayList<Schedule>();
		Date now = getToday(); 
	
		Collection<IAssetList> associatedAssetLists = title.getTitlelists();
		if (associatedAssetLists != null)
		{
			for (IAssetList associatedAssetList : associatedAssetLists)
			{
				if (associatedAssetList.getType() == TitleListType.PLANNER)
				{
					Schedule associatedPlanner = (Schedule)associatedAssetList;
					
					if (associatedPlanner.getDate().compareTo(now) <= 0)
					{
						pastPlanners.add(associatedPlanner);
					}
				}
			}
		}
		
		// Sort planners in ascending order (due date)
		if (pastPlanners.isEmpty())
		{
			return null;
		}
		
		Collections.sort(pastPlanners, 
				new Comparator<Schedule>()
				{
					public int compare(Schedule o1, Schedule o2) 
					{
						return o1.getDate().compareTo(o2.getDate());
					}
				});
		
		// The last element after the ascending sort is the most recent past planner.
		return pastPlanners.get(pastPlanners.size()-1).getId();
	}
	
	private Date getToday() 
	{
		// Gives the current moment cut back to midnight in the default time zone. Both title-based
		// finders use it as the cut-off between past and upcoming.
		Calendar c = Calendar.getInstance();
        resetTime(c);
        return c.getTime();
	}

	private void resetTime(Calendar c) 
	{
		// HOUR_OF_DAY is the 24-hour field, so setting it to 0 gives midnight. The 12-hour field
		// would leave the AM/PM value in place.
		c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
	}
}
