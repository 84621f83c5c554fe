/*
 * Wraps a mutable attribute map for a simulation, using an empty HashMap when no map is given.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import java.util.HashMap;
import java.util.Map;

public class SimulationData {

	protected Map simulationAttributes;
	
	public SimulationData(Map newSimulationAttributes) {
		if (newSimulationAttributes == null) {
			newSimulationAttributes = new HashMap();
		}
		// The caller's map is kept, not copied, so later changes on either side are shared, and
		// getAttributes returns that same map.
		simulationAttributes  = newSimulationAttributes;
	}

	public SimulationData() {
		simulationAttributes = new HashMap();
	}

	public Object getAttribute(String attributeName) {
		return simulationAttributes.get(attributeName);
	}

	public Object setAttribute(String attributeName, Object attributeValue) {
		// Returns the previous value for that name, or null if it had none.
		return simulationAttributes.put(attributeName, attributeValue);
	}

	public Map getAttributes() {
		return simulationAttributes;
	}
	
}
