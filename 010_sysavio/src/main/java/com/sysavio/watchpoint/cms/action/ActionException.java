package com.sysavio.watchpoint.cms.action;

/**
 * Checked failure of a workflow action handler; the message tells the process what went wrong.
 */
public class ActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActionException(String message) {
		super(message);
	}
}
