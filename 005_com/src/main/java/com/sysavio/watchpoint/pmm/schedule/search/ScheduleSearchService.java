/*
 * Looks up planners and pitch (distribution) schedules by partner or context and by pitch date.
 * Several methods build a SearchCriteria holding one Entity with active-flag, owner and date
 * parameters, and pass it to the inherited search through searchSchedules. getPlanners and
 * getApprovedPitchSchedules instead run native SQL in their own Hibernate session and group the
 * rows into a map from schedule id to title ids. Date bounds are sent as yyyy-MM-dd strings. The
 * two find methods work in memory on a title's lists and compare dates against local midnight from
 * getToday.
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

import java.math.BigDecimal;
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

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/**
 * Search service for pitches and planners.
 * @see IScheduleSearchService
 */
public class ScheduleSearchService extends AssetListSearchService<Schedule> implements IScheduleSearchService {

    /**
     * Entity name for the distribution schedule searches and for getPreviousSchedules, whatever
     * the schedule's class; the planner date searches name their entity "planner".
     */
    private static final String SCHEDULE = "schedule";

    public ScheduleSearchService() {
        super("Schedule Search");
    }


    /**
     * Unchecked cast: the element type comes from the caller's inferred return type. It must match
     * the entity class placed in the criteria, such as Planner for an entity built on
     * Planner.class, or a ClassCastException appears only when elements are read.
     */
    private <T extends Schedule> Collection<T> searchSchedules(SearchCriteria criteria) {
    	return (Collection<T>)super.search(criteria);
    }


    /**
     * Either bound may be null but not both: a missing start leaves the range open below, and a
     * missing end leaves it open above. Unlike addDateCriterion, end is formatted as given with no
     * day subtracted. Example: start null and end D select the partner's active planners with
     * pitch date bounded above by D.
     */
    public Collection<Planner> getPlannersByDateRange(final Long partnerId, final Date start, final Date end)
    {
        if (start == null && end == null)
            throw new ScheduleRuntimeException("At least one bound of the interval must be specified");

        SearchCriteria criteria = new SearchCriteria();
        Entity entity = new Entity("planner", Planner.class, "p");
        entity.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        entity.addParameter(new ValueParameter(ScheduleSearchKey.PARTNER_ID.toString(), SearchType.NUMERIC, partnerId));
        // Only the calendar day survives formatting, so the time of day in start and end plays no
        // part in the filter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // the start date is the lower bound of the range
        RangeParameter range = (start != null)
                ? new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(start))
                : new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
        if (end != null)
            range.setTo(formatter.format(end));
        entity.addParameter(range);
        criteria.addParameter(entity);

        return searchSchedules(criteria);
    }


    @Override
    public Collection<Planner> getPlannersByDate(final Long partnerId, final Date date)
    {
        if (date == null)
            throw new ScheduleRuntimeException("Planner arrival date must be specified");

        // select only active planners for the same partner and planner date
        SearchCriteria criteria = new SearchCriteria();
        // Same active and partner filters as the range search, but the pitch date must equal the
        // single formatted day, sent as a DATE value parameter.
        Entity entity = new Entity("planner", Planner.class, "p");
        entity.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        entity.addParameter(new ValueParameter(ScheduleSearchKey.PARTNER_ID.toString(), SearchType.NUMERIC, partnerId));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        entity.addParameter(new ValueParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(date)));

        criteria.addParameter(entity);

        return searchSchedules(criteria);
    }

    
    @Override
    public Map<Long, Set<Long>> getPlanners(long partnerId, Date date) {

        Map<Long, Set<Long>> plannerTitlesMap = new HashMap<>();
        // ORDER BY p.ID_ is what makes the grouping loop below correct: rows for one planner
        // arrive together, so a new set starts only when the id changes. Without the ordering, a
        // planner seen again later would get a fresh set that replaces the earlier one in the map.
        final String queryStr = "SELECT p.ID_ pid, t.ID_ tid FROM PMM_TITLELIST p, PMM_TITLE t, PMM_TITLE_TITLELISTXREF pe " +
                "WHERE p.isActive = 1 AND p.PROVIDERID = ?1 AND cast(p.PITCHDATE as timestamp(0)) = ?2 " +
                "AND p.ID_ = pe.titlelistid AND t.ID_ = pe.titleid ORDER BY p.ID_";

        // The session is opened here just for this query and closed by try-with-resources, apart
        // from the base search.
        try (Session session = HibernateContext.getContext().openSession()) {
            NativeQuery<?> query = session.createSQLQuery(queryStr);

            query.setParameter(1, partnerId);
            query.setParameter(2, getStartOfTheDay(date));

            List<?> list = query.list();
            Iterator<?> iter = list.iterator();
            Long plannerId = null;
            Set<Long> titleIds = null;
            while (iter.hasNext()) {
                Object[] values = (Object[])iter.next();
                // The code expects the numeric id columns to arrive as BigDecimal and converts
                // each one to long. A change of id starts a new set, which is then reused for each
                // following row of that id.
                if (plannerId == null || !plannerId.equals(((BigDecimal)values[0]).longValue())) {
                    plannerId = ((BigDecimal)values[0]).longValue();
                    titleIds = new HashSet<>();
                    plannerTitlesMap.put(plannerId, titleIds);
                }
                titleIds.add(((BigDecimal)values[1]).longValue());
            }
        }
        return plannerTitlesMap;
    }

    /**
     * Same grouping as getPlanners, relying on the same ORDER BY, but it filters by context
     * instead of partner and keeps only approved schedules.
     */
    public Map<Long, Set<Long>> getApprovedPitchSchedules(long contextId, Date date) {

        Map<Long, Set<Long>> scheduleTitlesMap = new HashMap<>();
        final String queryStr = "SELECT p.ID_ pid, t.ID_ tid FROM PMM_TITLELIST p, PMM_TITLE t, PMM_TITLE_TITLELISTXREF pe " +
                "WHERE p.isActive = 1 AND p.contextID = ?1 AND cast(p.PITCHDATE as timestamp(0)) = ?2 AND p.TITLELISTSTATUSID = ?3 " +
                "AND p.ID_ = pe.titlelistid AND t.ID_ = pe.titleid ORDER BY p.ID_";

        try (Session session = HibernateContext.getContext().openSession()) {
            NativeQuery<?> query = session.createSQLQuery(queryStr);

            query.setParameter(1, contextId);
            query.setParameter(2, getStartOfTheDay(date));
            // The status column is compared with the enum ordinal, so reordering the
            // ScheduleStatus constants would change which rows match.
            query.setParameter(3, ScheduleStatus.APPROVED.ordinal());

            List<?> list = query.list();
            Iterator<?> iter = list.iterator();
            Long scheduleId = null;
            Set<Long> titleIds = null;
            while (iter.hasNext()) {
                Object[] values = (Object[])iter.next();
                if (scheduleId == null || !scheduleId.equals(((BigDecimal)values[0]).longValue())) {
                    scheduleId = ((BigDecimal)values[0]).longValue();
                    titleIds = new HashSet<>();
                    scheduleTitlesMap.put(scheduleId, titleIds);
                }
                titleIds.add(((BigDecimal)values[1]).longValue());
            }
        }
        return scheduleTitlesMap;
    }


    @Override
    public Collection<DistributionSchedule> getPitchSchedulesByDateRange(final Long contextId, final Date start, final Date end) {

        // Either bound may be null but not both. The end is exclusive through addDateCriterion:
        // start D and end D+1 select only day D, while start null and end D select everything
        // before D.
        if (start == null && end == null) {
            throw new ScheduleRuntimeException("At least one bound of the interval must be specified");
        }
        SearchCriteria criteria = new SearchCriteria();

        Entity entity = new Entity(SCHEDULE, DistributionSchedule.class, "d");
        entity.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        entity.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        addDateCriterion(entity, start, end);

        criteria.addParameter(entity);
        return searchSchedules(criteria);
    }

    @Override
    public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(final Long contextId, final Date date) {
        if (date == null) {
            throw new ScheduleRuntimeException("Pitch date must be specified");
        }
        SearchCriteria criteria = new SearchCriteria();

        Entity entity = new Entity(SCHEDULE, DistributionSchedule.class, "d");
        entity.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        entity.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));

        // The next day is passed as the exclusive end, and addDateCriterion subtracts it again, so
        // the range covers just the given day. The comparison runs as TIMESTAMP, unlike the DATE
        // equality the status overload uses.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        Date nextDay = calendar.getTime();

        addDateCriterion(entity, date, nextDay);

        criteria.addParameter(entity);
        return searchSchedules(criteria);
    }

    /**
     * A null end makes addDateCriterion match the exact pitch day of date. Each status is sent as
     * its ordinal in one list parameter. Example: two statuses give a two-element list of their
     * ordinals, and a schedule matches if its status equals either one.
     */
    public Collection<DistributionSchedule> getPitchSchedulesByPitchDate(Long contextId, Date date, ScheduleStatus... status) {

        SearchCriteria criteria = new SearchCriteria();
        Entity entity = new Entity(SCHEDULE, DistributionSchedule.class, "d");
        entity.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        entity.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));

        addDateCriterion(entity, date, null);

        ListParameter scheduleList = new ListParameter(ScheduleSearchKey.STATUS.toString(), SearchType.NUMERIC);
        Object[] statusOrdinals = new Object[status.length];
        for (int i = 0; i < status.length; i++) {
            statusOrdinals[i] = status[i].ordinal();
        }
        scheduleList.addValues(statusOrdinals);

        entity.addParameter(scheduleList);
        criteria.addParameter(entity);

        return searchSchedules(criteria);
    }

    /**
     * Asks for a single record and returns null when the search yields null or an empty
     * collection.
     */
    public <T extends Schedule> T getPreviousSchedule(T schedule) {

        Collection<T> schedules = getPreviousSchedules(schedule, 1);
        return schedules != null && !schedules.isEmpty() ? schedules.iterator().next() : null;
    }


    /**
     * The range has no lower bound and an upper bound of the day before the schedule's date. The
     * descending sort and the record limit then return the count nearest earlier schedules.
     * Example: count 3 for a schedule dated D gives up to three schedules bounded above by D-1,
     * newest first.
     */
    public <T extends Schedule> Collection<T> getPreviousSchedules(T schedule, int count) {

        SearchCriteria criteria = new SearchCriteria();
        // The entity uses the schedule's runtime class, so results come back as that same type T.
        Entity entity = new Entity(SCHEDULE, schedule.getClass(), "d");
        entity.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));

        // A Planner is narrowed to its source partner and a DistributionSchedule to its context;
        // any other Schedule subclass is filtered by the active flag alone.
        if (schedule instanceof Planner) {
            Planner planner = Planner.class.cast(schedule);
            entity.addParameter(new ValueParameter(ScheduleSearchKey.PARTNER_ID.toString(), SearchType.NUMERIC, planner.getSourcePartnerID()));

        } else if (schedule instanceof DistributionSchedule) {
            DistributionSchedule pitch = DistributionSchedule.class.cast(schedule);
            entity.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, pitch.getContextID()));
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
        Date to = decrementDay(schedule.getDate());
        range.setTo(formatter.format(to));
        entity.addParameter(range);

        entity.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.DESCENDING));
        criteria.addParameter(entity);
        criteria.setRecordsCount(count);

        return searchSchedules(criteria);
    }

    /**
     * start must be non-null unless end is given. With end, the range is start (or unbounded when
     * start is null) to end - 1 day inclusive, so end is
     * exclusive. Example: start D, end D + 3 gives D, D+1, D+2. Without end, the match is the
     * exact day of start.
     */
    private void addDateCriterion(Entity entity, Date start, Date end) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        if (end != null) {
            // This branch tags the bounds as TIMESTAMP, though it still passes day-only strings,
            // while the single-day branch below uses DATE.
            RangeParameter range = (start != null)
                    ? new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.TIMESTAMP, formatter.format(start))
                    : new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.TIMESTAMP);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(end);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            range.setTo(formatter.format(calendar.getTime()));
            entity.addParameter(range);

        } else {
            ValueParameter parameter = new ValueParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE,
                    new SimpleDateFormat("yyyy-MM-dd").format(start));
            entity.addParameter(parameter);
        }
    }

    /**
     * Moves back one calendar day in the default time zone and keeps the time of day, so month and
     * year boundaries roll over correctly.
     */
    private Date decrementDay(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }
    
    @Override
    public Long findEarliestUpcomingPlannerId(Title title) {
        // A planner counts as upcoming when its date is at or after local midnight today, so one
        // dated earlier today still qualifies. The cast to Schedule relies on lists of type
        // PLANNER being Schedule instances.
        List<Schedule> upcomingPlanners = new ArrayList<>();
        Date now = getToday();
        Collection<IAssetList> associatedAssetLists = title.getTitlelists();
        if (associatedAssetLists != null) {
            for (IAssetList associatedAssetList : associatedAssetLists) {
                if (associatedAssetList.getType() == TitleListType.PLANNER) {
                    Schedule associatedPlanner = (Schedule) associatedAssetList;
                    if (associatedPlanner.getDate().compareTo(now) >= 0) {
                        upcomingPlanners.add(associatedPlanner);
                    }
                }
            }
        }
        if (upcomingPlanners.isEmpty()) {
            return null;
        } else {
            // The ascending sort is stable, so among planners sharing the earliest date, the first
            // one in the title's collection wins. The result is null when the title has no lists
            // or no qualifying planner.
            upcomingPlanners.sort(Comparator.comparing(Schedule::getDate));
            return upcomingPlanners.get(0).getId();
        }
    }
    
    @Override
    public Long findPastPlannerId(Title title) {
        // A planner counts as past when its date is at or before today's midnight. A planner dated
        // exactly at midnight today therefore qualifies as both past and upcoming, while one at
        // 10:00 today is only upcoming.
        List<Schedule> pastPlanners = new ArrayList<>();
        Date now = getToday();
        Collection<IAssetList> associatedAssetLists = title.getTitlelists();
        if (associatedAssetLists != null) {
            for (IAssetList associatedAssetList : associatedAssetLists) {
                if (associatedAssetList.getType() == TitleListType.PLANNER) {
                    Schedule associatedPlanner = (Schedule) associatedAssetList;
                    if (associatedPlanner.getDate().compareTo(now) <= 0) {
                        pastPlanners.add(associatedPlanner);
                    }
                }
            }
        }
        if (pastPlanners.isEmpty()) {
            return null;
        } else {
            // After the ascending sort, the last element is the most recent past planner; on equal
            // dates, the one appearing last in the collection is returned.
            Collections.sort(pastPlanners, Comparator.comparing(Schedule::getDate));
            return pastPlanners.get(pastPlanners.size() - 1).getId();
        }
    }
    
    /**
     * Local midnight of the given day in the JVM's default time zone; the native queries bind it
     * as their date value.
     */
    private Date getStartOfTheDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        resetTime(c);
        return c.getTime();
    }
    
    /**
     * The find methods compare against today's midnight rather than the current instant.
     */
    private Date getToday() {
        Calendar c = Calendar.getInstance();
        resetTime(c);
        return c.getTime();
    }
    
    /**
     * Clears only the time fields, leaving the date untouched, which yields midnight of the
     * calendar's current day.
     */
    private void resetTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

}
