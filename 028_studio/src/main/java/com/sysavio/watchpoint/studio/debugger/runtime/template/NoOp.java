/*
 * Action handler used when an action's class cannot be loaded. It logs each process variable at
 * info level and changes nothing.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.template;

import java.util.Map;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class NoOp implements ActionHandler {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(NoOp.class);
	
	public void execute(ExecutionContext context) throws Exception {
		Map<?,?> map = context.getContextInstance().getVariables();
		for (Object key: map.keySet()) {
			logger.info("" + key + "=" + map.get(key));
		}
	}
	
}
