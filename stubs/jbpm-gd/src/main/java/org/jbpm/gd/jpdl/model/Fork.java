/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Fork extends AbstractAsyncableTimerNode {

	private final java.util.List<Script> scripts = new java.util.ArrayList<Script>();
	public Script[] getScripts() {
		return scripts.toArray(new Script[scripts.size()]);
	}
	public void addScript(Script script) {
		scripts.add(script);
		firePropertyChange("scriptAdd", null, script);
	}
	public void removeScript(Script script) {
		scripts.remove(script);
		firePropertyChange("scriptRemove", script, null);
	}
}

