package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

/** Schedule statistics calculations. Provides statistics for previous schedule 
 * version for the week. If there is no previous version, then assumes that the
 * refresh rate is 100% if the request to get refresh rate is made.
 */
public class ScheduleStatistics {
	private Schedule schedule;
	private Collection<Schedule> previous;
	
	/** Construct an instance for the given schedule and previous version of the 
	 * week's schedule, if there is one.
	 * 
	 * @param schedule The schedule.
	 * @param previous The previous versions of the week's schedule, if any.
	 */
	public ScheduleStatistics(Schedule schedule, Collection<Schedule>previous) {
		this.schedule = schedule;
		this.previous = previous;
	}
	
	/** Get the total number of titles in this schedule.
	 * 
	 * @return The number of titles.
	 */
	public int getTotalTitles() {
		return schedule.getTitles().size();
	}
	
	/** Get the number of titles that are in DRAFT status. 
	 * 
	 * @return The number of DRAFT titles.
	 */
	public int getDraftTitles() {
		int count = 0;
		Collection<Title>titles = schedule.getTitles();
		for (Title t : titles ) {
			if (t.getStatus() == TitleStatus.DRAFT) count++;
		}
		return count;
	}
	
	/** Get the number of titles that are in COMMITTED status. 
	 * 
	 * @return The number of COMMITTED titles.
	 */
	public int getCommittedTitles() {
		int count = 0;
		Collection<Title>titles = schedule.getTitles();
		for (Title t : titles ) {
			if (t.getStatus() == TitleStatus.COMMITTED) count++;
		}
		return count;
	}
	
	/** Get the number of titles that are in READY status. 
	 * 
	 * @return The number of READY titles.
	 */
	public int getReadyTitles() {
		int count = 0;
		Collection<Title>titles = schedule.getTitles();
		for (Title t : titles ) {
			if (t.getStatus() == TitleStatus.READY) count++;
		}
		return count;
	}
	
	/** Get the number of APPROVED titles in this schedule.
	 * 
	 * @return The number of APPROVED titles in this schedule.
	 */
	public int getApprovedTitles() {
		int count = 0;
		Collection<Title>titles = schedule.getTitles();
		for (Title t : titles ) {
			if (t.getStatus() == TitleStatus.APPROVED) count++;
		}
		return count;
	}
	
	/** Get total run-time of the schedule. Date values are used as a
	 * convenience for formatting of time. 
	 * 
	 * @return The total run-time of the schedule.
	 */
	public String getTotalRunTime() {
		 long time = getTotalRunTime(schedule.getTitles());
		 Date date = new Date(time);
		 return getFormattedDate(date);
	}
	
	/** Get the total run time of the schedule for new content only, does not include
	 * content that has been previously licensed in this week. A time value
	 * is used as a convenience for formatting of data. 
	 * 
	 * @return The duration of new content in this schedule.
	 */
	public String getTotalNewHours() {
		long time = getTotalRunTime(getCurrentTitles());
		Date date = new Date(time);
		return getFormattedDate(date);
	}
	
	/** Get the refresh rate for the weekly schedule, expressed as a percent. Does not
	 * check to see if the previously licensed content has been downloaded.
	 * 
	 * @return The refresh rate (new/previous+new) of the weekly schedule, as a percent.
	 */
	public int getRefreshRate() {
		// With no previous versions every title counts as new, so the rate is 100 before any run
		// time is looked up.
		if (previous == null) return 100;
		Collection<Title> titles = getCurrentTitles();
		long tcurrent = getTotalRunTime(titles);
		// Returning here also avoids dividing by zero when all titles are already licensed or have
		// no parsable duration.
		if (tcurrent == 0) return 0;
		long tprev = 0;
		IRightsManager rm = RightsManagerFactory.getRightsManager();
		for (Title title : getExistingTitles()) {
			// A missing rights manager makes every earlier title count as unlicensed, which pushes
			// the rate to 100.
			if (rm != null  && rm.isLicensed(title, schedule.getDate())) {
				tprev += getRunTime(title);
			}
		}
		// Integer division truncates: 90 minutes new against 30 minutes previous gives 100*90/120
		// = 75.
		return (int) (100 * tcurrent / (tprev + tcurrent));
	}
	
	/** Get all the titles previously licensed for the given week.
	 * 
	 * @return The list of titles previously licensed for the week.
	 */
	private Collection<Title> getExistingTitles() {
		// A set, so a title listed in several earlier versions adds its run time only once.
		Set<Title> titles = new HashSet<Title>();
		for (Schedule s : previous) {
			for (Title title : s.getTitles()) {
				titles.add(title);
			}
		}
		return titles;
	}
	
	/** Get all the new titles in this version of the weekly schedule. 
	 * 
	 * @return The titles in this version of the schedule.
	 */
	private Collection<Title> getCurrentTitles() {
		// Copied so that removing titles never alters the schedule's own title collection.
		Collection<Title> titles = new  ArrayList<Title>(schedule.getTitles());
		if (previous == null) return titles;
		for (Schedule s : previous) {
			Iterator<Title> i = titles.iterator();
			while (i.hasNext()) {
				Title title = i.next();
				// Matching relies on Title equality, so a title present in any earlier version is
				// dropped as not new.
				if (s.getTitles().contains(title)) {
					i.remove();
				}
			}
		}
		return titles;
	}
	
	
	/** Get the total run-time of the schedule, expresed as a time in milliseconds normalized
	 * to midnight of January 1, 1970. 
	 * 
	 * @param titles The titles on the schedule.
	 * @return The total run-time of the schedule, expresed as a time in milliseconds.
	 */
	private long getTotalRunTime(Collection<Title> titles) {
		 // Durations are summed as milliseconds since the epoch in GMT, so "01:30:00" adds
		 // 5,400,000.
		 long time=0;
		 for (Title title : titles ) {
			 time += getRunTime(title);
		 }
		 return time;
	}
	
	/** Get the single run time of a title, expressed as the number of milliseconds
	 * in GMT from midnight, January 1, 1970. 
	 * 
	 * @param title The title whose duration is required.
	 * @return The title's run time, expressed as the amount of time in milliseconds 
	 * normalized to midnight January 1, 1970.
	 */
	private long getRunTime(Title title) {
		 DateFormat formatter = getFormatter();
		 long time=0;
		 // The service is looked up for every title, so one total costs a registry lookup and a
		 // metadata fetch per title.
		 ITitleService service = ServiceRegistry.getDefault().lookup(ITitleService.class);
		 String fieldValue = TitleUtil.getMetadataValue(service.getAllDecendantFields(title.getId()),
		    		"/tns:Fields/tns:Duration/tns:Duration","TITLE");
		 if (fieldValue != null && fieldValue.trim().length() > 0) {
			 // An unparsable duration counts as zero rather than failing the whole total.
			 try { time = formatter.parse(fieldValue.trim()).getTime();} catch (ParseException e) { /* ignore */}
		 }
		 return time;
	}
	
	/** Get a formatter for generation of time strings, in "HH:mm:ss" format.
	 * 
	 * @return A formatter for generation of time strings.
	 */
	private DateFormat getFormatter() {
		String format = "HH:mm:ss";  //TODO - get from config
		DateFormat formatter = new SimpleDateFormat(format);
		// GMT keeps a parsed "HH:mm:ss" equal to its length in milliseconds; a local zone would
		// shift it by the zone offset.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter;
	}
	
	/** If the date being passed is on the same day as the normalized time,
	 * the return just the time.  Otherwise, return the number of days.
	 * 
	 * @param date The date and time to format.
	 * @return The formatted date and time.
	 */
	private String getFormattedDate(Date date) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		// Day of year is 1 for the epoch day, so a total under 24 hours gives 0 here; 30 hours
		// gives 1 and prints "1 day".
		Integer day = calendar.get(Calendar.DAY_OF_YEAR) -1;
		// Only totals below 24 hours are shown as a clock time; longer totals lose the hours and
		// show whole days only.
		if (day == 0) return getFormatter().format(date);
		if (day == 1) return day.toString() + " day"; //TODO - extract this to config
		return day.toString() + " days";
	}

}
