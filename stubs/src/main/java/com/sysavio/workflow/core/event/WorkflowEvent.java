package com.sysavio.workflow.core.event;

/**
 * Stand-in for the workflow engine's event base type, passed to every registered colleague.
 */
public abstract class WorkflowEvent {

	/** The object the event comes from, when the sender names one. */
	private final Object source;

	protected WorkflowEvent() {
		this(null);
	}

	protected WorkflowEvent(Object source) {
		this.source = source;
	}
}
