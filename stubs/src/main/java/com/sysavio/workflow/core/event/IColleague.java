package com.sysavio.workflow.core.event;

/**
 * Stand-in for the workflow engine's event receiver.
 */
public interface IColleague {

	String getColleagueName();

	ColleaguePriority getColleaguePriority();

	void receive(WorkflowEvent event);
}
