/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

/** the description, events and exception handlers that nodes, process definitions, tasks and transitions share */
public abstract class AbstractDescribedElement extends AbstractNamedElement implements ExceptionHandlerContainer {

	private Description description;
	public Description getDescription() {
		return description;
	}
	public void setDescription(Description description) {
		Description old = this.description;
		this.description = description;
		firePropertyChange("description", old, description);
	}

	private final java.util.List<Event> events = new java.util.ArrayList<Event>();
	public Event[] getEvents() {
		return events.toArray(new Event[events.size()]);
	}
	public void addEvent(Event event) {
		events.add(event);
		firePropertyChange("eventAdd", null, event);
	}
	public void removeEvent(Event event) {
		events.remove(event);
		firePropertyChange("eventRemove", event, null);
	}

	private final java.util.List<ExceptionHandler> exceptionHandlers = new java.util.ArrayList<ExceptionHandler>();
	public ExceptionHandler[] getExceptionHandlers() {
		return exceptionHandlers.toArray(new ExceptionHandler[exceptionHandlers.size()]);
	}
	public void addExceptionHandler(ExceptionHandler exceptionHandler) {
		exceptionHandlers.add(exceptionHandler);
		firePropertyChange("exceptionHandlerAdd", null, exceptionHandler);
	}
	public void removeExceptionHandler(ExceptionHandler exceptionHandler) {
		exceptionHandlers.remove(exceptionHandler);
		firePropertyChange("exceptionHandlerRemove", exceptionHandler, null);
	}
}
