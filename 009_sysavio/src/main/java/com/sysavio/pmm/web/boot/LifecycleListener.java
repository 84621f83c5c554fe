/*
 * Starts the Platform singleton when the servlet container brings the web application up, and
 * stops it when the container shuts the application down.
 */
package com.sysavio.pmm.web.boot;

import com.sysavio.watchpoint.pmm.boot.Platform;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * A <code>ServletContextListener</code> which stops and starts the <code>Platform</code>.
 */
public class LifecycleListener implements ServletContextListener {
	@Override
	public void contextDestroyed(final ServletContextEvent event) {
		Platform.getPlatform().stop();
	}

	@Override
	public void contextInitialized(final ServletContextEvent event) {
		Platform.getPlatform().start();
	}

}
