/*
 * Action handler that reads the simulation config map from the transient variable
 * "_simulationconfig", builds a factory from it and runs the simulator for the current node. It
 * then reports completion through a new SystemOutSimulationWriter.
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
 * MailHandler used in simulation to replace the original implementation of a workflow.
 */
public class MailHandler implements ActionHandler {

	protected String to;
	protected String subject;
	protected String text;
	protected String attachment;
	
	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings("unchecked")
	public void execute(ExecutionContext context) throws Exception {
		Map<String, NodeSimulationConfig> map = (Map<String, NodeSimulationConfig>) context.getContextInstance().getTransientVariable("_simulationconfig");
        Node node = context.getNode();
        // The result is used without a null check, so the factory must return a simulator for this
        // node.
        NodeSimulator ns = new NodeSimulatorFactory(map).getSimulatorFor(node);
        ns.startSimulation(context);
        // Only completion is reported here; the start is not written by this handler.
        new SystemOutSimulationWriter().nodeSimulationCompleted(context, node, ns);
	}
}
