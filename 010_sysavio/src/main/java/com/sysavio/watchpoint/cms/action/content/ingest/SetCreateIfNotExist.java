package com.sysavio.watchpoint.cms.action.content.ingest;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Action to set the initial value of the createTitleIfNotExist variable to true.
 */
public class SetCreateIfNotExist implements ActionHandler {

	private static final long serialVersionUID = 1904256206797892863L;

	@Override
	public void execute(ExecutionContext context) throws Exception {
		// Stored as a Boolean so later decision nodes can test it directly.
		context.setVariable("createTitleIfNotExist", true);
	}

}
