package com.sysavio.watchpoint.studio.debugger.model;

/**
 * Simulation data of a decision: the transition taken when the decision is simulated with a fixed
 * transition (attribute "transition").
 */
public class DecisionSimulationData extends SimulationData {

	protected static final String TRANSITION = "transition";

	public DecisionSimulationData(SimulationData data) {
		super(data == null ? null : data.getAttributes());
	}

	public String getFixedTransitionName() {
		return (String) getAttribute(TRANSITION);
	}
}
