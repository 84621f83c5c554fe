/*
 * Defines the callbacks a simulation reports through. They mark the start and end of a whole
 * template and of each node. Each callback receives the live ExecutionContext, so implementations
 * can read process variables at that point.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.output;

import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulator;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ExecutionContext;

public abstract class TemplateSimulationOutputWriter {

	public abstract void templateSimulationStarted(ExecutionContext executionContext, ProcessDefinition template);

	public abstract void templateSimulationCompleted(ExecutionContext executionContext, ProcessDefinition template);

	public abstract void nodeSimulationStarted(ExecutionContext executionContext, Node node,
			NodeSimulator simulator);

	public abstract void nodeSimulationCompleted(ExecutionContext executionContext,
			Node node, NodeSimulator simulator);

}
