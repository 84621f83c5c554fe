package com.sysavio.watchpoint.studio.debugger.runtime.exe;

import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.sysavio.watchpoint.studio.debugger.runtime.Services;
import com.sysavio.watchpoint.studio.debugger.runtime.hibernate.HibernateUtil;
import com.sysavio.workflow.core.LogLevel;
import com.sysavio.workflow.core.service.internal.CompositeCache;
import com.sysavio.workflow.core.service.internal.DistributedScheduler;
import com.sysavio.workflow.core.service.internal.RecoverableDistributedScheduler;
import com.sysavio.workflow.core.service.internal.ServiceLifecycleListener;
import com.sysavio.workflow.driver.internal.HibernatePersistenceService;
import com.sysavio.workflow.driver.internal.ProcessManager;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.driver.service.IProcessManagerService;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;
import com.sysavio.workflow.driver.template.TemplateLoaderService;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;

/**
 * Used to manage the lifecycle of the Watchpoint Debugger.
 */
public class Lifecycle {
	
	/**	Logger. */
	private static final Logger logger = Logger.getLogger(Lifecycle.class);

	/**
	 * Starts all the required services.
	 */
	public static void start() {
		// Start Hazelcast.
		startHazelcast();
		// Start Hibernate.
		HibernateUtil.initialize();
		// Hibernate must be initialized before the session factory is asked for, and that factory
		// is shared by the loader and persistence services.
		SessionFactory factory = HibernateUtil.getSessionFactory();
		// Create and install all services.
		ServiceLifecycleListener listener = new ServiceLifecycleListener();
		// The lifecycle listener is added first so it is in place when the later services are
		// added.
		Services.addService(listener);
		// The process cache name must match the name looked up by the debug commands and removed
		// in stop.
		Services.addService(new CompositeCache("Process Cache", 64));
		Properties properties = new Properties( );
		properties.setProperty ( "template.max.count", "64" );
		Services.addService(new TemplateLoaderService(properties, factory));
		Services.addService(new RecoverableDistributedScheduler("distributed-scheduler", 1));
		Services.addService(new DistributedScheduler("one-shot-distributed-scheduler", 1));
		Services.addService(new HibernatePersistenceService(factory));
		Services.addService(new ProcessManager(getProperties()));
	}
	
	/**
	 * Stop all services and shutdown cleanly.
	 */
	public static void stop() {
		// Remove all services.
		Services.removeService(IPersistenceService.class);
		Services.removeService(IProcessManagerService.class);
		Services.removeService("Process Cache");
		Services.removeService(ITemplateLoaderService.class);
		Services.removeService("one-shot-distributed-scheduler");
		Services.removeService("distributed-scheduler");
		Services.removeService(ServiceLifecycleListener.class);
		// Close Hibernate.
		HibernateUtil.close();
		// Shutdown Hazelcast.
		Hazelcast.shutdownAll();
		// Force JavaDB to shutdown as well.
		try {
	         // Derby reports a successful full shutdown by throwing; error code 50000 with state
	         // XJ015 is that expected case and is not logged.
	         DriverManager.getConnection("jdbc:derby:;shutdown=true");
	      }
	      catch (SQLException se) {
	         int code = se.getErrorCode();
	         String state = se.getSQLState();
	         if ((code != 50000) || (!"XJ015".equals(state))) {
	        	 logger.error("Database didn't die :(, code="+code+" state="+state, se);                 
	         }
	      }
	}
	
	/**
	 * Initializes Hazelcast running inside this JVM.
	 */
	private static void startHazelcast() {
		System.setProperty("hazelcast.logging.type", "log4j");
		Config config = new Config();
		// A random group password per run keeps this embedded instance from joining any other
		// cluster.
		config.getGroupConfig().setPassword(UUID.randomUUID().toString());
		// Hazelcast 3 no longer checks the group password, so the instance looks for no other member.
		config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		config.setProperty("hazelcast.phone.home.enabled", "false");
		Hazelcast.newHazelcastInstance(config);
	}
	
	/**
	 * Returns the properties used to configure the Workflow Manager.
	 * 
	 * @return
	 */
	private static Properties getProperties ( ) {
        Properties properties = new Properties ( );
        properties.setProperty ( "isDriverHalted", "false" );						//	The driver is running.
        properties.setProperty ( "no.retry.on.recovery", "false" );					//	Retry on recovery setting.
        properties.setProperty ( "log.level", LogLevel.DEBUG.toString() );			//	Debug mode.
        properties.setProperty ( "pool.size", "2" );								//	Pool of two.
        return properties;
	}
}
