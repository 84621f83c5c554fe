/*
 * Counts the notifier's current notifications per schedule type, pitch or planner, for schedule
 * monitoring; nothing is cached, so each getter rescans the notifier's collection.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.schedule.monitor.IScheduleMonitor;

import java.util.Collection;

/**
 * <code>com.sysavio.watchpoint.pmm.schedule.notify.ScheduleStatistics</code>
 *
 * Schedule statistics provider.
 */
public class ScheduleStatistics implements IScheduleMonitor {
	
	private IScheduleNotifier service;
	
	public ScheduleStatistics(IScheduleNotifier service) {
		super();

		this.service = service;
	}

	
	private int getNotificationCount(TitleListType type){

		Collection<Notification> notifications = service.getCurrentNotifications();
		// Types are compared by identity, so notifications whose schedule has any other type, or
		// none, are not counted.
		return (int)notifications.stream().filter(n -> n.getSchedule().getType() == type).count();
	}


	public int getPitchSchedule() {
		return getNotificationCount(TitleListType.PITCH);
	}


	public int getPlanner() {
		return getNotificationCount(TitleListType.PLANNER);
	}
	

}
