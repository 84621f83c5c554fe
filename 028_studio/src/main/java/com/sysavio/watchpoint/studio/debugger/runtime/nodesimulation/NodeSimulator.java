package com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.runtime.exception.NodeSimulationException;

import java.util.Collection;
import java.util.List;

import org.jbpm.context.def.VariableAccess;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Base class for node simulators. Callers set the node and config, then call startSimulation, then
 * read fail, getException and getLeavingTransitions.
 */
public abstract class NodeSimulator {
	protected Node node;
	protected NodeSimulationConfig simulationConfig;
	protected ExecutionContext executionContext;
	protected NodeSimulationException exception;

	/**
	 * Starts a simulation.
	 * 
	 * @param executionContext
	 *            The {@link ExecutionContext} while executing the node to simulate. It might be
	 *            useful to get variable values in order to perform a simulation.
	 */
	public final void startSimulation(ExecutionContext executionContext) {
		this.executionContext = executionContext;

		try {
			simulate();
		} catch (Exception e) {
			// A NodeSimulationException is kept as is, and any other exception is wrapped with the
			// node and this simulator attached.
			if (e instanceof NodeSimulationException) {
				exception = (NodeSimulationException) e;
			} else {
				e.printStackTrace();
				String message = "Unexpected error while trying to simulate the node.";
				exception = new NodeSimulationException(message, node, this, e);
			}
		}
	}

	/**
	 * {@link NodeSimulator} subclasses should implement this method in order to provide the
	 * simulation functionality.
	 * 
	 * @throws Exception
	 */
	protected abstract void simulate() throws Exception;

	/**
	 * Returns the list of leaving transitions after a simulation.
	 * 
	 * @return
	 */
	public List<?> getLeavingTransitions() {
		// Returns null when no node is set.
		List<?> leavingTransitions = null;
		if (node != null) {
			leavingTransitions = node.getLeavingTransitions();
		}

		return leavingTransitions;
	}

	public boolean fail() {
		if (exception != null) {
			return true;
		}

		return false;
	}

	public NodeSimulationException getException() {
		return exception;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public NodeSimulationConfig getSimulationConfig() {
		return simulationConfig;
	}

	public void setSimulationConfig(NodeSimulationConfig simulationConfig) {
		this.simulationConfig = simulationConfig;
	}

	public abstract Collection<VariableAccess> getVariables();
}
