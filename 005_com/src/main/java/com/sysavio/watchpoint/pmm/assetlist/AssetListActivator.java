package com.sysavio.watchpoint.pmm.assetlist;

import com.ericsson.cms.sites.core.ContainerSitePartnerManager;
import com.ericsson.cms.sites.core.StoredSiteManager;
import com.sysavio.watchpoint.pmm.schedule.DistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.IDistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.SchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.monitor.IScheduleMonitor;
import com.sysavio.watchpoint.pmm.schedule.notify.IScheduleNotifier;
import com.sysavio.watchpoint.pmm.schedule.notify.ScheduleNotifierService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchService;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Logger;

public class AssetListActivator
{
	private static Logger logger = Logger.getLogger(AssetListActivator.class);
	private static final String SCHEDULE_MONITOR_MBEAN = "com.sysavio.watchpoint:type=ScheduleMonitor";

	/**
	 * Each service is registered and started before the next one is created, so the startup order
	 * is: persistence, search, distribution persistence, notifier. The pitch schedules' sites come from the
	 * sites service's managers, looked up at cms/SitePartnerManager/local and cms/SiteManager/local: stand-ins
	 * are bound there first.
	 */
	public void start(){
		
        ServiceUtil.bind("cms/SitePartnerManager/local", new ContainerSitePartnerManager());
        ServiceUtil.bind("cms/SiteManager/local", new StoredSiteManager());

        //Register the schedule persistence service.
        addService(new SchedulePersistenceService());

        // Register the schedule search service
        addService(new ScheduleSearchService());

        // Register the distribution schedule persistence service.
        addService(new DistSchedulePersistenceService());

        // Register the schedule notifier service.
        IScheduleNotifier service = new ScheduleNotifierService();
        // The MBean wraps the statistics of this same notifier instance, so JMX reads reach the
        // registered service and not a separate copy.
        addService(service);
        
        // Register the ScheduleMonitor MBean (using same instance as in ScheduleNotifierService)
        registerMBean(service);
    }

    /**
     * Teardown runs in the reverse order of start(): the MBean goes first, and then the services
     * from the notifier back to schedule persistence.
     */
    public void stop(){

        // Unregister the ScheduleMonitor MBean
        unregisterMBean();
        
        // Unregister and stop the schedule notifier service
        removeService(IScheduleNotifier.class);

        // Unregister and stop the distribution schedule persistence service.
        removeService(IDistSchedulePersistenceService.class);

        // Unregister and stop the schedule search service
        removeService( IScheduleSearchService.class);

        // Unregister and stop the schedule persistence service.
        removeService( ISchedulePersistenceService.class);
    }    

    /**
     * Register the specified service and start it.
     * @param    service    Service to register.
     */
    private void addService(Service service)
    {
        // The service is visible in the registry before its start() runs.
        ServiceRegistry.getDefault().register(service.getServiceName(), service);
        service.start();
    }

    /**
     * Lookup and unregister the service associated with the specified class and stop it.
     * @param    serviceClass Service interface to lookup.
     */
    private void removeService(Class<? extends Service> serviceClass)
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        Service        service  = registry.lookup( serviceClass );

        // A service that was never registered or was already removed is skipped, so stop() can run
        // without a prior start().
        if (service != null)
        {
            service.stop();
            registry.unregister(service);
        }
    }
    
    /**
     * Register the ScheduleMonitor MBean
     */
    private void registerMBean(IScheduleNotifier service){
        IScheduleMonitor statistics = service.getScheduleStatistics();
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try {
            StandardMBean mbean = new StandardMBean(statistics, IScheduleMonitor.class);
            server.registerMBean(mbean, new ObjectName(SCHEDULE_MONITOR_MBEAN));
        } catch (Exception ex) {
            // A failed registration, such as when the name is already registered, is only logged,
            // and start() still returns with all services running.
            logger.warn("Registration of ScheduleMonitor MBean failed", ex);
        }
    }

    /**
     * Unregister the ScheduleMonitor MBean
     */
    private void unregisterMBean(){
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try {
            server.unregisterMBean(new ObjectName(SCHEDULE_MONITOR_MBEAN));
        } catch (Exception ex) {
            // Unregistering a name that was never registered throws inside the try, and that
            // failure is logged and ignored.
            logger.warn("ScheduleMonitor MBean unregistration failed", ex);
        }
    }

	
}
