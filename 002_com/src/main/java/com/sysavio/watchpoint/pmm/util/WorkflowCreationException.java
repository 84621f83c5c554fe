/*
 * Checked exception for failures while converting or dispatching a workflow creation message,
 * offering the four usual Exception constructor forms.
 */
package com.sysavio.watchpoint.pmm.util;

public class WorkflowCreationException extends Exception {


	private static final long serialVersionUID = 6214498349402423981L;

	public WorkflowCreationException() {
		super();
	}

	public WorkflowCreationException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkflowCreationException(String message) {
		super(message);
	}

	public WorkflowCreationException(Throwable cause) {
		super(cause);
	}
}
