package com.sysavio.watchpoint.studio.debugger.runtime.exe;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * ProcessEndHandler used in simulation to trigger the termination of the Watchpoint Debugger process.
 */
public class ProcessEndHandler implements ActionHandler {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void execute (ExecutionContext context) throws Exception {
		//	Check if it has a super process.
		if(context.getToken().getProcessInstance().getSuperProcessToken() != null) {
			// A subprocess ending must not shut the debugger down; only the top-level process
			// does.
			return;
		}
		try {
			Lifecycle.stop();
		}
		finally {
			// Exits the JVM even when stopping the services throws.
			System.exit(0);
		}
	}
}
