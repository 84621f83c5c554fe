/*
 * Callback for an edit to one simulation object, such as a changed start variable.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import java.util.EventListener;

public interface SimulationModifyListener extends EventListener {

	void modifySimulation(Object simulationObject);

}
