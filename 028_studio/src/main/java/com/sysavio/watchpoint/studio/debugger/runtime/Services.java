package com.sysavio.watchpoint.studio.debugger.runtime;

import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Installs the workflow engine services of the debugger in the default service registry: a
 * service is registered under its own name, started, and its start is told to the mediator's
 * colleagues (the lifecycle listener among them); removing unregisters and stops it.
 */
public class Services {

	public static void addService(Service service) {
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
		service.start();
		DefaultMediator.getInstance().send(new ServiceEvent(service, ServiceEvents.STARTED));
	}

	public static <T> T getService(Class<T> type) {
		return ServiceRegistry.getDefault().lookup(type);
	}

	public static void removeService(Class<?> type) {
		remove((Service) ServiceRegistry.getDefault().lookup(type));
	}

	public static void removeService(String name) {
		remove(ServiceRegistry.getDefault().lookup(name));
	}

	private static void remove(Service service) {
		if (service != null) {
			ServiceRegistry.getDefault().unregister(service);
			service.stop();
		}
	}
}
