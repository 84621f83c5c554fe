/*
 * Holds one named row of schedules and lays it out as one entry per day of a month. addSchedule
 * collects schedules. getEntries then walks the month day by day, places a matching schedule on
 * each day, and flags it when the schedule notifier has a notification for it.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

/** Timeline of schedules for display. 
 */
public class ScheduleTimeline {

	private Long id;
	private String name;
	private Collection<Schedule> schedules;
	/**
	 * The walk in getEntries starts at this date's day and keeps its time of day, so it should be
	 * the first of the month at midnight, as setCurrent in the form produces.
	 */
	private Date month;
	
	protected ScheduleTimeline (){
		schedules = new ArrayList<Schedule>();
	}
	
	public ScheduleTimeline(Long id, String name, Date month) {
		this();
		this.id = id;
		this.name = name;
		this.month = month;
	}
	
	public Long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void addSchedule(Schedule schedule) {
		schedules.add(schedule);
	}
	
	public Collection<TimelineEntry> getEntries() {
		Collection<TimelineEntry>entries = new ArrayList<TimelineEntry>();
		Calendar calendar = new GregorianCalendar();
		IScheduleNotifier service = ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
		calendar.setTime(month);
		int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH); 
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
		
		for (int i = min; i<=max; i++) {
			TimelineEntry entry = null;
			for (Schedule schedule: schedules) {
				// The match is exact to the millisecond, so a schedule appears only if its date
				// equals that day's calendar time, time of day included. The break keeps the first
				// match.
				if (schedule.getDate().compareTo(calendar.getTime()) == 0) {
					entry = new TimelineEntry(schedule.getId().toString(), schedule.getType());
					if (service.getNotification(schedule) != null)
						entry.setIsAlert(true);
					break;
				}
			}
			if (entry == null) {
				entry = new TimelineEntry();
			}
			entries.add(entry);
			// roll moves the day without changing the month, so the loop gives max - min + 1
			// entries. For example, a 31-day month gives 31, matching the form's day headers.
			calendar.roll(Calendar.DAY_OF_MONTH, 1);
		}
		return entries;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
