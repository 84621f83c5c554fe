package com.sysavio.workflow.core.service;

import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * Tells the colleagues of the mediator that a service has started or stopped.
 */
public class ServiceEvent extends WorkflowEvent {
	private final Service service;
	private final ServiceEvents event;

	public ServiceEvent(Service service, ServiceEvents event) {
		this.service = service;
		this.event = event;
	}

	public Service getService() {
		return service;
	}

	public ServiceEvents getEvent() {
		return event;
	}
}
