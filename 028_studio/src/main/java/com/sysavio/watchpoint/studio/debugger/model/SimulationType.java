package com.sysavio.watchpoint.studio.debugger.model;

/**
 * How the simulator treats a node: pass over it, run it, take a chosen transition, or give its
 * variables the configured values. The value is the name stored in launch configurations.
 */
public enum SimulationType {
	SKIP_NODE, EXECUTE, FIXED_TRANSITION, SIMULATED_VALUES;

	public String getValue() {
		return name();
	}
}
