package com.sysavio.watchpoint.pmm.util;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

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
	 * Binds an object at a JNDI name such as cms/RuleManagerImpl/local, creating the contexts above it
	 * that are not bound yet (the naming of a servlet container has no cms context).
	 */
	public static void bind(String name, Object object) {
		try {
			Context context = new InitialContext();
			for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1)) {
				try {
					context.createSubcontext(name.substring(0, i));
				} catch (NameAlreadyBoundException e) {
					// bound by an earlier start
				}
			}
			context.rebind(name, object);
		} catch (NamingException e) {
			throw new IllegalStateException(name + " not bound", e);
		}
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
