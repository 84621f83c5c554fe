package com.sysavio.workflow.driver.event;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowToken;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * Stand-in for the workflow engine's process event: what happened to which root token.
 */
public class WorkflowProcessEvent extends WorkflowEvent {

	private final WorkflowProcessEventType type;
	private final WorkflowToken token;

	public WorkflowProcessEvent(WorkflowProcessEventType type, WorkflowToken token) {
		this.type = type;
		this.token = token;
	}

	public WorkflowProcessEventType getType() {
		return type;
	}

	public WorkflowToken getToken() {
		return token;
	}

	public WorkflowProcess getProcess() {
		return token.getProcessInstance();
	}
}
