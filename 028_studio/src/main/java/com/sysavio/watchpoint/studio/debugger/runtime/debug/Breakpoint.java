package com.sysavio.watchpoint.studio.debugger.runtime.debug;

import com.sysavio.workflow.core.WorkflowProcess;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Runtime action on the transitions arriving at a node with a breakpoint: it suspends the process
 * at that node and holds the running thread until the process is resumed.
 */
public class Breakpoint implements ActionHandler {

	private static final long serialVersionUID = 1L;

	public void execute(ExecutionContext context) throws Exception {
		WorkflowProcess process = (WorkflowProcess) context.getProcessInstance();
		process.getRootToken().setCurrentNode(context.getTransition().getTo());
		Commands.suspend(process);
		process.getRootToken().awaitResume();
	}
}
