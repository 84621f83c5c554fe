/*
 * Backs the monthly timetable page. The action first sets the month through setCurrent, then adds
 * each schedule with its partner, and schedules are grouped into one timeline per partner name.
 * The page reads those timelines along with the day headers from getDays and getDaysOfWeek, which
 * walk the same month as each timeline's entries. Month navigation links are built from the stored
 * query plus a formatted start date. setCurrent must run before addSchedule, because each new
 * timeline takes the current month when it is created.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.web.title.PagingForm;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.watchpoint.pmm.web.util.PMMPageConfig;
import com.sysavio.watchpoint.pmm.web.util.PMMPageconfigHelper;
import com.sysavio.workflow.web.page.Page;
import com.sysavio.workflow.web.table.Table;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/** Form for schedule timetable. 
 */
public class ScheduleTimetableForm extends  PagingForm  {
	/**
	 * Keyed by partner name in a TreeMap, so rows come out sorted by name and partners sharing a
	 * name share one row.
	 */
	private Map<String, ScheduleTimeline> timelines = new TreeMap<String, ScheduleTimeline>();
	private Date next;
	private Date previous;
	private Date current;
	/**
	 * Two-digit day of month for the column headers, for example day 5 gives 05.
	 */
	private DateFormat monthDateFormatter = new SimpleDateFormat("dd");
	private DateFormat formatter;
	/**
	 * Only read by the action when month and year are both blank.
	 */
	private String startDate;
	/**
	 * A 1-based month number as text. The action subtracts one before setting the Calendar month.
	 */
	private String month;
	private String year;
	private static final String SEARCH_PAGE = "schedulesearch";
	private static final Logger logger = Logger.getLogger(ScheduleTimetableForm.class);
	private String spec;
	private static final long serialVersionUID = 7492230738451570978L;

	/** Construct an instance.
	 * 
	 */
	public ScheduleTimetableForm () {
		// Uses the same dateFormat bundle key the action uses to parse startDate, so the links
		// built below parse back to the same month.
		String format = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
		formatter = new SimpleDateFormat(format);
	}
	
	public String getStartDate() {
		return startDate;
	}
	
	public void setStartDate(String start) {
		startDate = start;
	}

    
	/** Get all the timelines for this table.
	 * 
	 * @return
	 */
	public Collection<ScheduleTimeline> getTimelines() {
		return timelines.values();
	}
	
	/** Whether there are any schedules.
	 * 
	 * @return
	 */
	public boolean getHasSchedules() {
		return timelines.size() > 0;
	}
	
	/** Get the next month.
	 * 
	 * @return
	 */
	public Date getNext() {
		return next;
	}
	
	/** Get the previous month.
	 * 
	 * @return
	 */
	public Date getPrevious() {
		return previous;
	}
	
	/** Get the current month.
	 * 
	 * @return
	 */
	public Date getCurrent() {
		return current;
	}
	
	/** Set the current month, and compute the next and previous.
	 * 
	 * @param current
	 */
	public void setCurrent(Date current) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(current);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// HOUR 0 together with AM_PM 0 gives 00:00, so current is midnight on day 1 of the month.
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.AM_PM,0);
		this.current =  calendar.getTime();
		// Shifted from the normalized date, so previous and next are also the first of their
		// months.
		previous = getMonth(this.current, -1);
	    next = getMonth(this.current, 1);
	}
	
	public void addSchedule(Schedule schedule, PartnerBean partner) {
		String key = partner.getName();
		ScheduleTimeline timeline = timelines.get(key);
		if (timeline == null) {
			// The timeline keeps current from this moment, so setCurrent must already have run.
			// Later schedules with the same partner name join this timeline and keep the first
			// partner's context id.
			timeline = new ScheduleTimeline(partner.getContextId(), key, current); 
			timelines.put(key, timeline);
		}
		timeline.addSchedule(schedule);
		logger.debug("Added timeline " + timeline + ", total " + timelines.size());
	}
	
	public Collection<String> getDaysOfWeek() {
		Collection<String> daysOfWeek = new ArrayList<String>();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(current);
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH); 
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
		
		for (int i=min; i<=max; i++) {
			// Starts on day 1 after setCurrent and rolls within the month, so there is one label
			// per day, in the same order as ScheduleTimeline entries.
			daysOfWeek.add(formatDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
			calendar.roll(Calendar.DAY_OF_MONTH, true);
		}
		return daysOfWeek;
	}
	
	private String formatDayOfWeek(int dayOfWeek) {
		switch (dayOfWeek) {
		  case Calendar.SUNDAY: return "Su";
		  case Calendar.MONDAY: return "M";
		  case Calendar.TUESDAY: return "T";
		  case Calendar.WEDNESDAY: return "W";
		  case Calendar.THURSDAY: return "Th";
		  case Calendar.FRIDAY: return "F";
		  case Calendar.SATURDAY: return "S";
		  default:   return "";
		}
	}
	
	public Collection<String> getDays() {
		Collection<String> days = new ArrayList<String>();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(current);
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH); 
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
		
		for (int i=min; i<=max; i++) {
			days.add(monthDateFormatter.format(calendar.getTime()));
			calendar.roll(Calendar.DAY_OF_MONTH, true);
		}
		return days;
	}

	public Page getSearchPage() {
		String name = SEARCH_PAGE;
		Page page = null;
		try {
			page = PMMPageConfig.getInstance().getPage(name, PMMPageconfigHelper.getPageConfigFile());
		} catch (Exception e) {
			// Any failure while loading the page config surfaces as this exception, which names
			// only the page.
			throw new RuntimeException("Search page not found: " + name);
		}
		return page;
	}
	@Override
	public String getCurrentUrl() {
		// query is the request URI with start date, month and year parameters removed by the
		// action. Appending STARTDATE and the formatted date rebuilds the search for the given
		// month.
		return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getCurrent());
	}
	@Override
	public String getNextUrl() {
		return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getNext());
	}
	@Override
	public String getPreviousUrl() {
		return query + ScheduleRequest.STARTDATE.toString() + formatter.format(getPrevious());
	}
	
	/**
	 * The timetable is drawn from timelines rather than a paging table, so both table hooks throw.
	 */
	@Override
	public Table getTable() {
		throw new UnsupportedOperationException();

	}

	protected void setTable(String tableId, File configFile) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Calendar.add carries into the adjacent year, so December plus 1 gives January of the next
	 * year and the day-1 midnight time is kept.
	 */
	private Date getMonth(Date start, int diff) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(start);
        calendar.add(Calendar.MONTH,diff);
 	    return calendar.getTime();
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/** Get special parameter to signal special conditions.
	 * 
	 * @return
	 */
	public String getSpec() {
		return spec;
	}

	/** Set special parameter to signal special conditions.
	 * 
	 * @param spec
	 */
	public void setSpec(String spec) {
		this.spec = spec;
	}
}
