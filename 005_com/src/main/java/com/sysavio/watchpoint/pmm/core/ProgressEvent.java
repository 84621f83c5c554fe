package com.sysavio.watchpoint.pmm.core;

import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * This class defines the payload for an event that reports the progress of a metadata mapping action associated to a title, part of a CRUD or Workflow scope.
 */
public class ProgressEvent extends WorkflowEvent {
	/**
	 * This must stay the same for serialized events to remain readable.
	 */
	private static final long serialVersionUID = 6138343274906477143L;

	// The id of the title being affected
	private Long titleId;

	// The id of the asset list being affected
	private Long scheduleId;
	
	// The status associated with the event, normally a short name like GRACENOTE, IMDB, READY, etc.
	private String status;

	/**
	 * Constructor which specifies the source of the event, the targeted title and the corresponding status.
	 * 
	 * @param titleId
	 *            the id of the title related to the event
	 * @param status
	 *            the status identifier of the event
	 */
	public ProgressEvent(Object source, Long titleId, String status) {
		// A null scheduleId marks an event that has no asset list.
		this(source, null, titleId, status);
	}
	
	/**
	 * Constructor which specifies the source of the event, the targeted asset list, title and the corresponding status.
	 *
	 * @param scheduleId
	 * 			  the id of the asset list related to the event  
	 * @param titleId
	 *            the id of the title related to the event
	 * @param status
	 *            the status identifier of the event
	 */
	public ProgressEvent(Object source, Long scheduleId, Long titleId, String status) {
		super(source);
		this.scheduleId = scheduleId;	
		this.titleId = titleId;
		this.status = status;
	}

	/**
	 * Retrieves the id of the title related to the event.
	 * 
	 * @return The id of the title related to the event.
	 */
	public Long getTitleId() {
		return titleId;
	}

	/**
	 * Retrieves the id of the asset list related to the event.
	 * 
	 * @return The id of the asset list related to the event.
	 */
	public Long getScheduleId() {
		return scheduleId;
	}

	/**
	 * Retrieves the status associated to the event.
	 * 
	 * @return The status associated to the event.
	 */
	public String getStatus() {
		return status;
	}
}
