/*
 * Action handler that reports a node's start. It builds a simulator factory from the
 * "_simulationconfig" transient variable, looks up the simulator for the current node and passes
 * it to a console writer. It runs no simulation itself.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.exe;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulator;
import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulatorFactory;
import com.sysavio.watchpoint.studio.debugger.runtime.output.SystemOutSimulationWriter;

import java.util.Map;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * NodeEnterHandler used in simulation to replace the original implementation of a workflow.
 */
public class NodeEnterHandler implements ActionHandler {

	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings("unchecked")
	public void execute(ExecutionContext context) throws Exception {
		Map<String, NodeSimulationConfig> map = (Map<String, NodeSimulationConfig>) context.getContextInstance().getTransientVariable("_simulationconfig");
        Node node = context.getNode();
        NodeSimulator ns = new NodeSimulatorFactory(map).getSimulatorFor(node);
        // A new writer is created for each call, so no writer state carries over between nodes.
        new SystemOutSimulationWriter().nodeSimulationStarted(context, node, ns);
	}	
}
