package com.sysavio.watchpoint.pmm.core;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.contentmgmt.communication.CMMessageService;
import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;

import org.apache.log4j.Logger;

/**
 * This class is use to register or un-register the PMM services.
 */
public class PMMActivator {

	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(PMMActivator.class));


	/**
	 * This method is run when the plugin starts. It adds the PMM, PMM UI and PMM message services.
	 */
	public void start() {
		// Services are added in this order. stop removes them in reverse.
		ServiceUtil.addService(new PMMService());
		ServiceUtil.addService(new PMMUIService());
		ServiceUtil.addService(new PMMMessageService());
		ServiceUtil.addService(new CMMessageService());

		logger.debug("PMM and CM services started");

	}

	/**
	 * This method is called when the plugin is stopping. It should cause any installed services to be removed.
	 */
	public void stop() {

		// The message service is removed by its class, the other two by their interfaces.
		ServiceUtil.removeService(CMMessageService.class);
		ServiceUtil.removeService(PMMMessageService.class);
		ServiceUtil.removeService(IPMMUIService.class);
		ServiceUtil.removeService(IPMMService.class);

		logger.debug("PMM services stopped");
	}

}
