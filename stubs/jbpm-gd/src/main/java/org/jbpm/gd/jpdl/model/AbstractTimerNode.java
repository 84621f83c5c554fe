/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public abstract class AbstractTimerNode extends com.sysavio.watchpoint.studio.ui.model.WPAbstractNode {

	private final java.util.List<Timer> timers = new java.util.ArrayList<Timer>();
	public Timer[] getTimers() {
		return timers.toArray(new Timer[timers.size()]);
	}
	public void addTimer(Timer timer) {
		timers.add(timer);
		firePropertyChange("timerAdd", null, timer);
	}
	public void removeTimer(Timer timer) {
		timers.remove(timer);
		firePropertyChange("timerRemove", timer, null);
	}
}

