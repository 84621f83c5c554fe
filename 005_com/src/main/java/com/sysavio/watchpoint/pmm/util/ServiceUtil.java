package com.sysavio.watchpoint.pmm.util;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Utility to register, start, stop and unregister services in the default
 * service registry.
 */

public class ServiceUtil {
	
	/**
	 * Deny public service constractor for utility
	 */
	private ServiceUtil() {}
	
	/**
	 * Called to manually register service objects
	 */ 
	public static void addService(Service service) {
		// The service is registered before start, so if start throws it stays registered.
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
		service.start();
	}
	
	/**
	 * Remove and unregister a service.
	 */
	public static void removeService(Class<? extends Service> clazz) {
		stopService((Service) ServiceRegistry.getDefault().lookup(clazz));
	}
	
	/**
	 * Remove and unregister a service.
	 */
	public static void removeService(String name) {
		stopService(ServiceRegistry.getDefault().lookup(name));
	}
	
	/** 
	 * Utility method to stop the service and remove it from the registry.
	 */
	private static void stopService(Service service) {
		// A name or class with no registered service is ignored. The service is stopped first and
		// unregistered afterwards.
		if (service != null) {
			service.stop();
			ServiceRegistry.getDefault().unregister(service);
		}

	}
}
