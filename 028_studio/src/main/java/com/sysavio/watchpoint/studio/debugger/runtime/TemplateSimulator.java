package com.sysavio.watchpoint.studio.debugger.runtime;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulatorFactory;

import java.util.Map;

import org.jbpm.graph.def.ProcessDefinition;

/**
 * Base of the offline template simulators: the template and a simulator factory over its node
 * configuration.
 */
public abstract class TemplateSimulator {

	protected ProcessDefinition template;
	protected NodeSimulatorFactory simulatorFactory;

	public TemplateSimulator(ProcessDefinition template, Map<String, NodeSimulationConfig> simulationConfigMap) {
		this.template = template;
		this.simulatorFactory = new NodeSimulatorFactory(simulationConfigMap);
	}

	public abstract void startSimulation();
}
