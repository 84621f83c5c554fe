/*
 * Computes summary figures for one schedule as it is constructed: title counts per status, total
 * runtime, the runtime of titles new to this schedule, and a refresh rate. The refresh rate weighs
 * that new runtime against the runtime of licensed titles from previous schedules. Each title's
 * runtime is read from its asset's duration metadata as HH:mm:ss. The results are fixed at
 * construction, and only getTotalTitles sees later changes to the schedule.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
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
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class ScheduleStatistics {
	
	private Schedule schedule;
	/**
	 * A null value means there are no earlier schedules: every current title then counts as new
	 * and the refresh rate is 100.
	 */
	private Collection<Schedule> previous;
	
	private int draftTitleCount;
	private int committedTitleCount;
	private int readyTitleCount;
	private int approvedTitleCount;
	private String totalRuntime;
	private String totalNewHours;
	private int refreshRate;
	
	
	private ITitleService titleService;

	public ScheduleStatistics(Schedule schedule, Collection<Schedule> previous) {
		this.schedule = schedule;
		this.previous = previous;
		
		// Looked up before the calculations run, because getExistingTitles, reached from
		// setRefreshRate, loads titles through this service.
		titleService = ServiceRegistry.getDefault().lookup(ITitleService.class);
		
		setTitleCounts();
		setTotalRuntime();
		setTotalNewHours();
		setRefreshRate();
		
	}
	
	/**
	 * Calculates refresh rate as percentage of new content (title durations) in this schedule
	 * compared to all in previous schedules
	 */
	private void setRefreshRate() {
		if ( previous == null ) {
			refreshRate = 100;
			return;
		}
		
		Collection<Title> titles = getCurrentTitles();
		// total current runtime
		long tcurrent = getTotalRunTime(titles);
		// Returns 0 when the new runtime is zero, which includes titles whose duration is missing
		// or unreadable, and avoids dividing by zero when the previous total is also zero.
		if ( tcurrent == 0 ) {
			refreshRate = 0;
			return;
		}
		
		// total previous runtime
		long tprev = 0;
		
		IRightsManager rm = RightsManagerFactory.getRightsManager(); 
		
		// A previous title adds runtime only if a rights manager exists and licenses it on this
		// schedule's date. For example, 30 minutes new and 90 minutes licensed previously give
		// 30*100/120 = 25, with integer division truncating. With no manager, or an empty previous
		// list, the rate is 100.
		for ( Title title: getExistingTitles() ) {
			if ( rm != null ) {
				if ( isLicensed(rm, title, schedule.getDate())) {
					tprev += getRunTime(title);
				}
			}
		}
		// % refresh is % of current minutes on schedule (not in previous ones)
		refreshRate = (int)(tcurrent * 100 / ( tprev + tcurrent) );
	}
	
	private void setTotalNewHours() {
		long time  = getTotalRunTime(getCurrentTitles());
		
		// Wraps the millisecond total in a Date only so that getFormattedDate can split it into
		// days and a time of day.
		Date date = new Date(time);
		totalNewHours = getFormattedDate(date);
	
	}

	private void setTotalRuntime() {
		long time  = getTotalRunTime(schedule.getTitles()); 
		
		Date date = new Date(time);
		totalRuntime = getFormattedDate(date);
		
	}

	
	private void setTitleCounts() {
		Collection<Title> titles = schedule.getTitles();
		// Titles with any other status count in none of the four, so the counts can sum to less
		// than getTotalTitles.
		for (Title t : titles) {
			if (t.getStatus() == TitleStatus.APPROVED) {
				approvedTitleCount++;
			} else if (t.getStatus() == TitleStatus.DRAFT) {
				draftTitleCount++;
			} else if (t.getStatus() == TitleStatus.COMMITTED) {
				committedTitleCount++;
			} else if (t.getStatus() == TitleStatus.READY) {
				readyTitleCount++;
			}
		}
		
	}

	
	public int getTotalTitles(){
		return schedule.getTitles().size();
	}

	public int getDraftTitles() {
		return draftTitleCount;
	
	}
	
	public int getCommittedTitles() {
		return committedTitleCount;
	
	}
	
	public int getReadyTitles() {
		return readyTitleCount;
	
	}
	
	public int getApprovedTitles() {
		return approvedTitleCount;
	
	}


	
	public String getTotalRunTime() {
		return totalRuntime;
	}

	public String getTotalNewHours() {
		return totalNewHours;
	}
	
	public int getRefreshRate() {
		return refreshRate;
	}
	
	private Collection<Title> getExistingTitles() {
		// The HashSet merges a title that appears in several previous schedules, using Title's
		// equals and hashCode, so its runtime is added only once.
		Set<Title> titles = new HashSet<Title>();

		for ( Schedule s: previous ) {
			// Skips empty schedules without calling the title service.
			if ( s.getTitles().size() > 0 ) {
				List<Long> titleIds = new ArrayList<Long>();
				for ( Title t: s.getTitles() ) {
					titleIds.add(t.getId());
				}
				Collection<Title> scheduleTitles = titleService.getCompleteTitles(titleIds);
				for ( Title title: scheduleTitles ) {
					titles.add(title);
				}
			}
		}
		
		return titles;
	}
	
	private Collection<Title> getCurrentTitles() {
		
		// Works on a copy, so removing titles already found in a previous schedule, matched with
		// contains, leaves the schedule itself untouched.
		Collection<Title> titles = new ArrayList<Title>(schedule.getTitles());
		if ( previous == null ) {
			return titles;
		}
		for ( Schedule s: previous ) {
			Iterator<Title> i = titles.iterator();
			while ( i.hasNext() ) {
				Title title = i.next();
				if ( s.getTitles().contains(title)) {
					i.remove();
				}
			}
		}

		return titles;
	}

	
	private long getTotalRunTime(Collection<Title> titles ) {
		long time = 0; 
		for (Title title : titles) {
			time += getRunTime(title); 
		}
		
		return time;
	}
	
	private long getRunTime(Title title) {
		DateFormat formatter = getFormatter();
		long time = 0;
		String fieldValue = TitleUtil.getMetadataValue(title.getAsset().getAllDescendantAssetFields(), "/tns:Fields/tns:Duration/tns:Duration","TITLE");
		if (fieldValue !=null && fieldValue.trim().length()>0){			
			try {				
				// Parsing "01:30:00" in GMT gives 5,400,000 ms, which is the duration itself. An
				// unparseable value counts as 0.
				time = formatter.parse(fieldValue.trim()).getTime();
			} catch (ParseException e) {
				//do nothing
			}
		}
		
		return time;
	}
	
	private DateFormat getFormatter() {
		String format = "HH:mm:ss";
		DateFormat formatter = new SimpleDateFormat(format);	
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		return formatter;

	}
	
	
	private String getFormattedDate(Date date) {
		// Day of year minus one gives whole days. For example, 5,400,000 ms is day 0 and prints as
		// 01:30:00, while 30 hours is day 1 and prints as "1 day", dropping the remaining hours.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);
		//subtract one day because GMT starts at 1970 and we lose one day.
		Integer day = calendar.get(Calendar.DAY_OF_YEAR) - 1;
		if (day == 0) {
			return getFormatter().format(date);
		}else if (day == 1) {
			return day.toString() + " day";
		}else{
			return day.toString() + " days";
		}
	}

	/**
	 * Whether the title's rights allow it on the date: the rights manager refuses a title with a
	 * ScheduleRuntimeException.
	 */
	public static boolean isLicensed(IRightsManager rm, Title title, Date date) {
		try {
			rm.isLicensed(title, date);
			return true;
		} catch (ScheduleRuntimeException e) {
			return false;
		}
	}
}
