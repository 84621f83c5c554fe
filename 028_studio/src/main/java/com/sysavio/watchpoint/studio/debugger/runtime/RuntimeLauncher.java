package com.sysavio.watchpoint.studio.debugger.runtime;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.model.ParameterizableSimulationData;
import com.sysavio.watchpoint.studio.debugger.runtime.debug.Commands;
import com.sysavio.workflow.core.WorkflowProcess;

import java.util.HashMap;
import java.util.Map;

import org.jbpm.context.def.VariableAccess;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.taskmgmt.def.Task;

/**
 * Creates the process to simulate: its start variables are the values configured for the start
 * node, and it carries the simulation configuration ("_simulationconfig") and the folder of the
 * configuration ("__dir") for sub-processes. The process waits in its start state until the
 * debugger resumes it.
 */
public class RuntimeLauncher {

	private ProcessDefinition template;
	private Map<String, NodeSimulationConfig> configMap;
	private String dir;

	public RuntimeLauncher(ProcessDefinition template, Map<String, NodeSimulationConfig> configMap, String dir) {
		this.template = template;
		this.configMap = configMap;
		this.dir = dir;
	}

	public WorkflowProcess startSimulation() {
		WorkflowProcess process = Commands.create(template, getStartVariables());
		process.getContextInstance().setTransientVariable("_simulationconfig", configMap);
		process.getContextInstance().setTransientVariable("__dir", dir);
		return process;
	}

	private Map<String, Object> getStartVariables() {
		Map<String, Object> variables = new HashMap<String, Object>();
		Task startTask = template.getTaskMgmtDefinition().getStartTask();
		NodeSimulationConfig config = configMap.get(template.getStartState().getName());
		if (startTask == null || startTask.getTaskController() == null || config == null || config.getSimulationData() == null) {
			return variables;
		}
		ParameterizableSimulationData data = new ParameterizableSimulationData(config.getSimulationData());
		for (Object o : startTask.getTaskController().getVariableAccesses()) {
			VariableAccess access = (VariableAccess) o;
			if (data.hasVariable(access.getVariableName())) {
				variables.put(access.getVariableName(), data.getVariable(access.getVariableName()));
			}
		}
		return variables;
	}
}
