/*
 * Groups a title's schedules with its incoming and outgoing activity so a view can ask whether any
 * of it is there. Activity counts as present only through progress history:
 * isIncomingActivityPresent and isOutgoingActivityPresent ask each TitleSchedule whether it has
 * history, and isActivityPresent combines the two.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.title;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds title activity information.
 */

public class TitleActivity {
	
	/**
	 * Checked only by isTitleSchedulesPresent; it plays no part in isActivityPresent.
	 */
	private List<TitleSchedule> titleSchedules = new ArrayList<TitleSchedule>();
	
	// Incoming activity for this title object
	private TitleSchedule incomingActivity;
	
	// Outgoing activity for this title object. This could be more than one depending on other packages title maybe in.
	private List<TitleSchedule> outgoingActivity = new ArrayList<TitleSchedule>();
	
	
	public TitleActivity(){
	}


	public List<TitleSchedule> getOutgoingActivity() {
		return outgoingActivity;
	}


	public void setOutgoingActivity(List<TitleSchedule> activity) {
		this.outgoingActivity = activity;
	}


	public TitleSchedule getIncomingActivity() {
		return incomingActivity;
	}


	public void setIncomingActivity(TitleSchedule activity) {
		this.incomingActivity = activity;
	}


	public List<TitleSchedule> getTitleSchedules() {
		return titleSchedules;
	}


	public void setTitleSchedules(List<TitleSchedule> titleSchedules) {
		this.titleSchedules = titleSchedules;
	}
	
	public boolean isTitleSchedulesPresent() {
		return (titleSchedules != null && titleSchedules.size() > 0);
	}

	public boolean isActivityPresent() {
		return isIncomingActivityPresent() || isOutgoingActivityPresent();
	}

	public boolean isIncomingActivityPresent() {
		return (incomingActivity != null && incomingActivity.isProgressHistoryPresent());
	}
	
	public boolean isOutgoingActivityPresent() {
		boolean result = false;
		if (outgoingActivity != null) {
			for (TitleSchedule titleSchedule : outgoingActivity) {
				// ORs every entry without stopping early, so one schedule with history makes the
				// result true, while a null or empty list gives false; each entry must be
				// non-null.
				result |= titleSchedule.isProgressHistoryPresent();
			}
		}
		return result;
	}
	
}
