package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.workflow.core.service.cache.ICacheService;

import org.apache.log4j.Logger;

public class ContainerCacheActivator {

	private static final Logger logger = Logger.getLogger(ContainerCacheActivator.class);

    /**
     * This method is called when the ContainerCache service is started.
     */
    public void start() {
        try {
            // Get the container cache instance and register it
        	ICacheService<IContainer> containerCache = ContainerCache.getInstance();
            // Any RuntimeException from creation or registration is logged and swallowed, so
            // activation never fails outward.
            ServiceUtil.addService(containerCache);

            logger.debug("Starting container cache service.");
        }
        catch (RuntimeException rux) {
            logger.error("Error while starting container cache service: " + rux.toString());
        }
    }

    /**
     * This method is called when the ContainerCache service is stopped.
     */
    public void stop() {
        try {

            logger.debug("Stopping container cache service.");

            // This name must match the cache's SERVICE_NAME, "Container Cache", or the registered
            // service is not removed.
            ServiceUtil.removeService("Container Cache");

        }
        catch (RuntimeException rux) {
            logger.error("Error while stopping container cache service: " + rux.toString());
        }
    }

}
