package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.web.schedule.PartnerBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A title of a schedule as the schedule titles page shows it: its progress items, its metadata
 * fields, the planners that brought it with their source partners, and whether a notification
 * raised an alert for it. Beans sort by title id.
 */
public class TitleProgressBean implements Comparable<TitleProgressBean>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Title title;
	private final Collection<ProgressItem> progressItems;
	private Collection<?> titleFields;
	private final List<Schedule> planners = new ArrayList<Schedule>();
	private final List<PartnerBean> plannerSources = new ArrayList<PartnerBean>();
	private boolean hasAlert;

	public TitleProgressBean(Title title, Collection<ProgressItem> progressItems) {
		this.title = title;
		this.progressItems = progressItems;
	}

	public Title getTitle() {
		return title;
	}

	public Long getId() {
		return title.getId();
	}

	public Collection<ProgressItem> getProgressItems() {
		return progressItems;
	}

	public Collection<?> getTitleFields() {
		return titleFields;
	}

	public void setTitleFields(Collection<?> titleFields) {
		this.titleFields = titleFields;
	}

	/** Adds a planner of the title and its source partner (null when the source is not known). */
	public void addPlanner(Schedule planner, PartnerBean source) {
		planners.add(planner);
		plannerSources.add(source);
	}

	public List<Schedule> getPlanners() {
		return planners;
	}

	public List<PartnerBean> getPlannerSources() {
		return plannerSources;
	}

	public boolean getHasAlert() {
		return hasAlert;
	}

	public void setHasAlert(boolean hasAlert) {
		this.hasAlert = hasAlert;
	}

	public int compareTo(TitleProgressBean other) {
		return Long.compare(getId(), other.getId());
	}
}
