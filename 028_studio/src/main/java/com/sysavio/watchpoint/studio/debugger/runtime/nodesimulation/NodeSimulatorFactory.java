package com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.model.SimulationType;

import java.util.Collections;
import java.util.Map;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.node.Decision;
import org.jbpm.graph.node.MailNode;
import org.jbpm.graph.node.ProcessState;

/**
 * Picks the simulator for a node by its kind and hands it the node's configuration. A node
 * without configuration gets one with no data, executed if it is a decision and skipped otherwise.
 */
public class NodeSimulatorFactory {

	private Map<String, NodeSimulationConfig> simulationConfigs;

	public NodeSimulatorFactory(Map<String, NodeSimulationConfig> simulationConfigs) {
		if (simulationConfigs == null) {
			simulationConfigs = Collections.emptyMap();
		}
		this.simulationConfigs = simulationConfigs;
	}

	public NodeSimulator getSimulatorFor(Node node) {
		NodeSimulator simulator;
		if (node instanceof Decision) {
			simulator = new DecisionNodeSimulator();
		} else if (node instanceof ProcessState) {
			simulator = new SubProcessNodeSimulator();
		} else if (node instanceof MailNode) {
			simulator = new MailNodeSimulator();
		} else {
			simulator = new MessageNodeSimulator();
		}
		NodeSimulationConfig config = simulationConfigs.get(node.getName());
		if (config == null) {
			config = new NodeSimulationConfig();
			config.setTemplateNodeName(node.getName());
			config.setSimulationType((node instanceof Decision) ? SimulationType.EXECUTE : SimulationType.SKIP_NODE);
		}
		simulator.setNode(node);
		simulator.setSimulationConfig(config);
		return simulator;
	}
}
