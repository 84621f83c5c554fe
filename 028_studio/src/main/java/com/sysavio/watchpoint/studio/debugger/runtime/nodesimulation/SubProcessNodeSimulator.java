/*
 * Subprocess node simulator whose script-driven variables are the variable accesses declared on
 * the ProcessState2 node; the node must be one.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation;

import com.sysavio.watchpoint.studio.debugger.core.graph.ProcessState2;

import java.util.Collection;

import org.jbpm.context.def.VariableAccess;

public class SubProcessNodeSimulator extends AbstractMessageNodeSimulator {

	@Override
	public Collection<VariableAccess> getVariables() {
		ProcessState2 subprocess = (ProcessState2) node;
		return subprocess.getVariableAccesses();
	}

}
