package com.sysavio.watchpoint.pmm.web.formbeans.title;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds schedule information relating to a title.
 */
public class TitleSchedule {
	
	private Schedule schedule;
	/**
	 * Starts empty, so isProgressHistoryPresent is false until history is set.
	 */
	private List<ProgressItem> progressHistory = new ArrayList<ProgressItem>();
	
	/**
	 * The container context id uniquely identifies the containing technical
	 * asset for this title.  In the case of Package Titles, this context id
	 * is what uniquely identifies that Package Title.  In the case of Schedule
	 * Component titles, this is required to match up the schedule component
	 * with the technical asset that the schedule component uses.
	 */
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
	

	/**
	 * Returns whether or not this element contains progress history.
	 * @return True if it contains progress history;  false otherwise.
	 */
	public boolean isProgressHistoryPresent() {
		// False for a null list as well as an empty one.
		return (progressHistory != null && progressHistory.size() > 0);
	}
	
	public Long getScheduleId() {
		// Each schedule accessor returns null when no schedule is set, instead of throwing.
		return (this.schedule != null) ?  schedule.getId() : null;
	}
	
	public TitleListType getScheduleType() {
		return (this.schedule != null) ?  schedule.getType() : null;
	}
	
	public String getScheduleTypeName() {
		// Once a schedule is set, its type must be non-null here, since toString is called on it.
		return (this.schedule != null) ?  schedule.getType().toString() : null;
	}
	
	public String getScheduleTypeKey() {
		// Prefixes the type's string form. For example, a type printing as FOO gives
		// "schedule.type.FOO", and a null type gives "schedule.type.null".
		return (this.schedule != null) ?  "schedule.type." + schedule.getType() : null;
	}

	public String getScheduleDate() {
		// The date is formatted through CommonUtils.formatDate, not returned raw.
		return (this.schedule != null) ?  CommonUtils.formatDate(schedule.getDate()) : null;
	}

	public String getContainerName() {
		// Returns null when no container is set.
		return (this.container != null) ?  container.getContainerName() : null;
	}

	
}
