/*
 * Checked exception that carries, besides the message and cause, the node being simulated and its
 * simulator.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.exception;

import com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation.NodeSimulator;

import org.jbpm.graph.def.Node;

/**
 * Class NodeSimulationException
 *
 * This exception is thrown whenever an error occurs in a node simulator
 */
public class NodeSimulationException extends Exception {
	
	protected Node node;
	protected NodeSimulator simulator;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Node and simulator are stored as given without checks, and the setters can replace either
	 * after construction.
	 */
	public NodeSimulationException(String message, Node node, NodeSimulator simulator, Throwable cause) {
		super(message, cause);
		this.node = node;
		this.simulator = simulator;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public NodeSimulator getSimulator() {
		return simulator;
	}

	public void setSimulator(NodeSimulator simulator) {
		this.simulator = simulator;
	}	
}
