/*
 * Action handler that runs the current node's simulator, built from the config map in the
 * transient variable "_simulationconfig", and then leaves the node itself so the token moves on.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.exe;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulator;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulatorFactory;

import java.util.Map;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * ManualTaskHandler used in simulation to replace the original implementation of a workflow.
 */
public class ManualTaskHandler implements ActionHandler {
	
	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings("unchecked")
	public void execute(ExecutionContext context) throws Exception {
		Map<String, NodeSimulationConfig> map = (Map<String, NodeSimulationConfig>) context.getContextInstance().getTransientVariable("_simulationconfig");
        Node node = context.getNode();
        NodeSimulator ns = new NodeSimulatorFactory(map).getSimulatorFor(node);
        ns.startSimulation(context);
        // Node.leave signals the token down the node's default transition; without it the token
        // would stay in this node.
        node.leave(context);
	}
}
