package com.sysavio.workflow.core.service;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**************************************************************
 * ServiceRegistry class for implementation of Service Locator. 
 * 
 **************************************************************/
public class ServiceRegistry
{
	
	/**
	 * Concurrent map so register, lookup and unregister may run from different threads without
	 * external locking.
	 */
	private Map<String, Service> map = new ConcurrentHashMap<String, Service>();
	
	/**
	 * Instances come only from getDefault or createRegistry.
	 */
	private ServiceRegistry() {
		
	}
	
	/**********************************************************
	 * Registers the <code>Service</code> instance with the
	 * specified service <i>name</i>.
	 * <p>
	 * The specified name may be re-used with different Service
	 * instances during the application lifetime.
	 * 
	 * @param name
	 * @param service
	 **********************************************************/
	public void register(String name, Service service) {
		// A second register under the same name replaces the earlier service silently.
		this.map.put(name, service);
	}
	
	/**********************************************************
	 * Removes registration of service for the specified service name.
	 * 
	 * @param name
	 **********************************************************/
	public void unregister(String name) {
		this.map.remove(name);
	}
	
	/**********************************************************
	 * Removes registration of the Service instance.
	 * 
     * @param service
     **********************************************************/
    public void unregister(Service service) {
    	Iterator<Service> i = this.map.values().iterator();
    	while (i.hasNext()) {
    		Service s = i.next();
    		// Removes by identity, not equals, and drops every name bound to that same instance.
    		if (s == service) i.remove();
    	}
    }
    
	/**********************************************************
	 * Find a registered <code>Service</code> for the specified service name.
	 * 
	 * @param name
	 * @return
	 **********************************************************/
	public Service lookup(String name) {
		return this.map.get(name);
	}
	
	/**********************************************************
	 * Find a registered <code>Service</code> whose Interface or Base Class
	 * matches the specified class.
	 * 
	 * @param clazz
	 * @return
	 **********************************************************/
	@SuppressWarnings("unchecked")
	public <T> T lookup(Class<T> clazz) {
		Iterator<Service> i = this.map.values().iterator();
		while (i.hasNext()) {
			Service s = i.next();
			// Map order is unspecified, so when several services match the class, which one is
			// returned is arbitrary.
			if (clazz.isAssignableFrom(s.getClass()))
				return clazz.cast(s);
		}
		// Null when no registered service is assignable to the class.
		return null;
	}
	
	/**
	 * Shared process-wide registry; createRegistry gives isolated ones instead.
	 */
	private static final ServiceRegistry registry = new ServiceRegistry();
	/**********************************************************
	 * Get the default <code>ServiceRegistry</code>.
	 * 
	 * @return
	 **********************************************************/
	public static ServiceRegistry getDefault() {
		return registry;
	}

	/**********************************************************
	 * Create a new instance of a <code>ServiceRegistry</code>.
	 * 
	 * @return
	 **********************************************************/
	public static ServiceRegistry createRegistry() {
		return new ServiceRegistry();
	}
}
