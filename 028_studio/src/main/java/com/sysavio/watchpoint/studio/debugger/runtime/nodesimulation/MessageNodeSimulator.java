/*
 * Message node simulator whose variables come from the task that has the same name as the node,
 * found through the process definition and cached after the first lookup.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation;

import java.util.Collection;

import org.jbpm.context.def.VariableAccess;
import org.jbpm.taskmgmt.def.Task;

public class MessageNodeSimulator extends AbstractMessageNodeSimulator {
	protected Collection<VariableAccess> variables = null;

	@Override
	public Collection<VariableAccess> getVariables() {
		// When no task exists, the field stays null, so the lookup repeats on each call and
		// simulate writes nothing.
		if (variables == null) {
			Task task = node.getProcessDefinition().getTaskMgmtDefinition().getTask(node.getName());

			if (task != null) {
				variables = task.getTaskController().getVariableAccesses();
			}
		}
		return variables;
	}

}
