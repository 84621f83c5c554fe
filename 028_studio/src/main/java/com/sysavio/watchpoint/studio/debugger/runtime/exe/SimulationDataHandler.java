/*
 * A jBPM action handler that runs when a node executes. It reads the simulation config map from
 * the "_simulationconfig" transient variable, has NodeSimulatorFactory choose a simulator for the
 * node, and starts it only when simulation data is configured.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.exe;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.AbstractMessageNodeSimulator;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulator;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulatorFactory;

import java.util.Map;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Workflow Node handler. Calls specific simulators based on the node configuration.
 * 
 */
public class SimulationDataHandler implements ActionHandler {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public void execute(ExecutionContext executionContext) throws Exception {
		// The map is null when no "_simulationconfig" variable was set on this process's context.
		Map<String, NodeSimulationConfig> simulationConfigs = (Map<String, NodeSimulationConfig>) executionContext
				.getContextInstance().getTransientVariable("_simulationconfig");
		Node node = executionContext.getNode();		
		
		// A new factory is built on each execution, so no simulator state carries over between
		// runs.
		NodeSimulator simulator = (new NodeSimulatorFactory(simulationConfigs)).getSimulatorFor(node);
		AbstractMessageNodeSimulator messageSimulator = (AbstractMessageNodeSimulator) simulator;
		// getSimulationData returns null when the node has no data configured, which leaves such
		// nodes unsimulated.
		if (messageSimulator.getSimulationData() != null) {
			// startSimulation catches failures and stores them on the simulator, so execute does
			// not throw them.
			messageSimulator.startSimulation(executionContext);
		}
	}

}
