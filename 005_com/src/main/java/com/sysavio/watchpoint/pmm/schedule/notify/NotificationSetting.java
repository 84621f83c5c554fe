/*
 * Carries the day offset that getNotification adds to a schedule's date.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

class NotificationSetting {
	
	Integer offset;
	
	public NotificationSetting(Integer offset) {
		this.offset = offset;
		
	} 
}
