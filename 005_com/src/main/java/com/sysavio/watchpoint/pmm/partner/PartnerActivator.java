package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.core.PMMActivator;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Binds the partner services under a JNDI subcontext and in the local service registry, and
 * unbinds them on stop.
 */
public class PartnerActivator {

	private static final Logger logger = Logger.getLogger(PMMActivator.class);
	private static final String SERVICE_GROUP_NAME = "PartnerServices";
	
	public void start() {
		// The subcontext must exist before addService binds names inside it, otherwise the bind of
		// "PartnerServices/<name>" fails.
		Context context = initializeContext();
		addService(new PartnerUserManager(), context);
		addService(new PartnerManager(), context);
		
		logger.info("Partner Services started");
	}
	
	public void stop() {
		// A fresh InitialContext is used because none is kept from start; if it cannot be created
		// this is null and the later calls fail.
		Context context = getContext();
		// Services are removed before the subcontext is destroyed, since destroySubcontext fails
		// while the context still holds bindings.
		removeService(IPartnerManagement.class, context);
		removeService(IPartnerUserManager.class, context);
		destroyContext(context);
		logger.debug("PMM services stopped");
	}
	
	/**
	 * Creates a subcontext under the root of the JNDI tree.
	 * @return the initial context holding the new subcontext
	 */
	private Context initializeContext() {
		Context context = null;
		try {
			context = getContext();
			context.createSubcontext(SERVICE_GROUP_NAME);
		} catch (Exception exe) {
			// Startup is aborted when the subcontext cannot be created, including when it already
			// exists from an earlier start without stop.
			throw new RuntimeException("Failure building JNDI subcontext["
					+ SERVICE_GROUP_NAME + "].", exe);
		}
		return context;
	}

	/**
	 * Removes the subcontext created in the initialize method.
	 * 
	 * @param context
	 */
	@SuppressWarnings("rawtypes")
	private void destroyContext(Context context) {
		try {

			// Any bindings still left in the group are unbound first so the subcontext is empty
			// when it is destroyed.
			NamingEnumeration enumeration = context
					.listBindings(SERVICE_GROUP_NAME);
			while (enumeration.hasMore()) {
				Binding binding = (Binding) enumeration.next();
				context.unbind(binding.getNameInNamespace());
			}
			context.destroySubcontext(SERVICE_GROUP_NAME);		
		} catch (Exception e) {
			logger.error("Failure destroying JNDI subcontext["
					+ SERVICE_GROUP_NAME + "].", e);
		}
	}

	/**
	 * Returns the initial JNDI context.
	 * 
	 * @return the initial context, or null if it could not be created
	 */
	private Context getContext() {
		Context context = null;
		try {
			context = new InitialContext();
		} catch (NamingException e) {
			logger.error("Failure getting JNDI context.", e);
		}
		return context;
	}

	private void registerService(Service service, Context context) {

		String name = getServiceNameForJNDI(service);
	
		// JNDI binding
		try {
			// A bind failure aborts registration before the local registry is touched, so neither
			// registry holds a half-registered service.
			context.bind(name, service);
		} catch (Exception e) {
			throw new RuntimeException("Failure registering service[" + name
					+ "] via JNDI.", e);
		}

		// register locally
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
	}
	
	private void unregisterService(Service service, Context context) {
		
		// unregister locally
		ServiceRegistry.getDefault().unregister(service);
		// unbind via JNDI
		String name = getServiceNameForJNDI(service);
		try {
			context.unbind(name);
		} catch (Exception e) {
			logger.error("Failure when unregistering service[" + name
					+ "] via JNDI.", e);
		}

	}
	
	/**
	 * Script accessible services should be registered globally via JNDI and
	 * locally via the service registry.
	 * @param service
	 * @param context
	 */
	private void addService(Service service, Context context) {
		
		// Registration comes before start, so the service is already reachable by name while it
		// starts.
		registerService(service, context);
		service.start();
	}
	
	@SuppressWarnings("unchecked")
	private void removeService(
			Class<? extends Service> clazz,
			Context context) {
		ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
		Service service = (Service) serviceRegistry.lookup(clazz);
		if (service != null) {
			// The service is stopped before its names are removed; a class missing from the
			// registry is skipped.
			service.stop();
			unregisterService(service, context);
		}
	}
	
	/**
	 * The JNDI name used for activation is the service group name and the service name.
	 * @param service
	 * @return the JNDI name of the service
	 */
	private String getServiceNameForJNDI(Service service) {
		// For example a service named "PartnerManager" is bound as
		// "PartnerServices/PartnerManager".
		return SERVICE_GROUP_NAME + "/" + service.getServiceName();
	}
}
