/*
 * Holds the schedules listed for one context, along with the id, name and type name of the
 * container that owns them and a total record count.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.workflow.web.formbeans.BaseForm;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The current schedules of a partner or service (the container of the context id).
 */
public class ScheduleListForm extends BaseForm {

	private static final long serialVersionUID = 1L;

	private String contextId;
	private String id;
	private String name;
	private String typeName;
	/**
	 * Set independently of scheduleList; nothing here keeps it equal to the list's size.
	 */
	private int totalRecords;
	/**
	 * Starts as an empty list, so the getter returns an empty collection rather than null until
	 * setScheduleList replaces it. The setter stores the caller's collection as given, including
	 * null.
	 */
	private Collection<ScheduleForm> scheduleList = new ArrayList<ScheduleForm>();

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public Collection<ScheduleForm> getScheduleList() {
		return scheduleList;
	}

	public void setScheduleList(Collection<ScheduleForm> scheduleList) {
		this.scheduleList = scheduleList;
	}
}
