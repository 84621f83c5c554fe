/*
 * Holds one schedule with its progress history and its container for display, and derives
 * read-only schedule and container values from them. Every derived getter returns null rather than
 * failing when the schedule or container has not been set, so a view can render a partly filled
 * bean.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.title;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleSchedule {
	
	private Schedule schedule;
	
	/**
	 * Starts as an empty list, but the setter can replace it with null, which
	 * isProgressHistoryPresent treats the same as an empty list.
	 */
	private List<ProgressItem> progressHistory = new ArrayList<ProgressItem>();
	
	private Long containerContextId;
	private IContainer container;
	
	public Schedule getSchedule() {
		return schedule;
	}
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}
	public List<ProgressItem> getProgressHistory() {
		return progressHistory;
	}
	public void setProgressHistory(List<ProgressItem> progressHistory) {
		this.progressHistory = progressHistory;
	}
	public Long getContainerContextId() {
		return containerContextId;
	}
	public void setContainerContextId(Long containerContextId) {
		this.containerContextId = containerContextId;
	}
	public IContainer getContainer() {
		return container;
	}
	public void setContainer(IContainer container) {
		this.container = container;
	}
	
	public boolean isProgressHistoryPresent() {
		return progressHistory != null && progressHistory.size() > 0;
	}

	
	public Long getScheduleId() {
		return schedule != null ? schedule.getId() : null;
	}
	
	public TitleListType getScheduleType() {
		return schedule != null ? schedule.getType() : null;
	}
	
	public String getScheduleTypeName() {
		return schedule != null ? schedule.getType().toString() : null;
	}
	
	public String getScheduleTypeKey() {
		// Builds a message key by appending the type's string form to "schedule.type.", so a type
		// that prints as X yields "schedule.type.X".
		return schedule != null ? "schedule.type." + schedule.getType() : null;
	}
	
	public String getScheduleDate() {
		// Uses the same CommonUtils.formatDate helper that ScheduleForm uses for its date field,
		// so both show dates in one format.
		return schedule != null ? CommonUtils.formatDate(schedule.getDate()) : null;
	}
	
	public String getContainerName() {
		return container != null ? container.getContainerName() : null;
	}

}
