/*
 * Registers the singleton container cache with the default ServiceRegistry under its service name
 * and then starts it, and later stops and unregisters it. A RuntimeException in either step is
 * logged and not passed to the caller.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import org.apache.log4j.Logger;

public class ContainerCacheActivator {
    private static final Logger logger = Logger.getLogger(ContainerCacheActivator.class);

    public void start() {
        try {
            ICacheService<IContainer> containerCache = ContainerCache.getInstance();
            ServiceRegistry.getDefault().register(containerCache.getServiceName(),
                    containerCache);
            // Registration comes before start, so the cache can be looked up while its background
            // load is still running.
            containerCache.start();

            logger.debug("Starting container cache service.");
        } catch (RuntimeException e) {
            logger.error("Error while starting container cache service: " + e.toString());
        }
    }

    public void stop() {
        try {
            logger.debug("Stopping container cache service.");
            ServiceRegistry registry = ServiceRegistry.getDefault();
            // This literal must equal ContainerCache's SERVICE_NAME; otherwise the lookup returns
            // null and nothing is stopped.
            Service service = registry.lookup("Container Cache");
            if (service != null) {
                service.stop();
                registry.unregister(service);
            }
        } catch (RuntimeException e) {
            logger.error("Error while stopping container cache service: " + e.toString());
        }
    }
}
