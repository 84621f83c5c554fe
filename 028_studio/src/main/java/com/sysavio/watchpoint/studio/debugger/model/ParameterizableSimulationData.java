package com.sysavio.watchpoint.studio.debugger.model;

/**
 * Simulation data holding one value (or BeanShell expression) per variable, kept as attribute
 * "variable.&lt;name&gt;", and whether the node is to fail ("fail" = "true").
 */
public class ParameterizableSimulationData extends SimulationData {

	protected static final String VARIABLE_PREFIX = "variable.";
	protected static final String FAIL = "fail";

	public ParameterizableSimulationData() {
		super();
	}

	public ParameterizableSimulationData(SimulationData data) {
		super(data == null ? null : data.getAttributes());
	}

	public Object getVariable(String name) {
		return getAttribute(VARIABLE_PREFIX + name);
	}

	public Object setVariable(String name, Object value) {
		return setAttribute(VARIABLE_PREFIX + name, value);
	}

	public boolean hasVariable(String name) {
		return getAttributes().containsKey(VARIABLE_PREFIX + name);
	}

	public boolean isFail() {
		return Boolean.parseBoolean(String.valueOf(getAttribute(FAIL)));
	}
}
