package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;

/**
 * Schedule notification generators are used to generate notifications for a given schedule (e.g.
 * upon scheduling a title to a given schedule). The custom generator is given the schedule info, and
 * is expected to return a notification or null if no notification is needed.
 */
@FunctionalInterface
public interface INotificationGenerator {

	/**
	 * Create a notification if needed.
	 * 
	 * @param schedule The schedule that this notification would be concerning.
	 * @return A notification to send to the user, or null if no notification would be sent.
	 */
	public Notification getNotification(Schedule schedule);
}
