/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public interface NodeElement extends NamedElement {
	Transition[] getTransitions();
	void addTransition(Transition transition);
	void removeTransition(Transition transition);
	Event[] getEvents();
	void addEvent(Event event);
	void removeEvent(Event event);
	Description getDescription();
	void setDescription(Description description);
	boolean isPossibleChildOf(NodeElementContainer container);
	String getNamePrefix();
}

