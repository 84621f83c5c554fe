package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.watchpoint.pmm.schedule.notify.ScheduleNotifierService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchService;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * This class is responsible for registering schedule related resources with the framework.
 * 
 */
public class ScheduleActivator {

	/**
	 * Called on activation of this bundle.
	 */
	public void start() {
		// Add schedule related service
		addService(new SchedulePersistenceService());
		// Add search schedule service
		addService(new ScheduleSearchService());
		// Add service that can create notification for schedule manipulation
		addService(new ScheduleNotifierService());
	}
	
	/**
	 * Called on de-activation of this bundle.
	 */
	public void stop() {
		// Remove notification service
		removeService(IScheduleNotifier.class);
		// Remove search schedule service
		removeService(IScheduleSearchService.class);
		// Remove schedule persistence service
		removeService(ISchedulePersistenceService.class);
	}
	
    /**
     * The service is registered before it is started, so it can be looked up by name from the
     * moment it runs.
     */
    private void addService(Service service) {
   	    ServiceRegistry.getDefault().register(service.getServiceName(), service);
   	    service.start();
    }
    
    /**
     * A class that is not registered is skipped quietly, so calling stop twice does no harm.
     */
    private void removeService(Class<? extends Service> clazz) {
   	    ServiceRegistry registry = ServiceRegistry.getDefault();
   	    Service service = (Service) registry.lookup(clazz);
   	    if (service != null) {
   		    // Stopping happens before unregistering, so the service stays reachable until its work
   		    // has ended.
   		    service.stop();
   		    registry.unregister(service);
   	    }
    }
}
