/*
 * Keeps one shared cache of containers, keyed by container context id and capped at
 * MAX_CONTAINER_COUNT entries, and fills it on a background thread. start runs the base start,
 * creates a one-thread scheduled executor and queues a single load task. The task adds every
 * active partner and then every active service. stop only shuts the executor down. start must run
 * before stop, because the executor is assigned only in start.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.service.ServiceManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.CacheService;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Cache of containers, capped at MAX_CONTAINER_COUNT entries, filled in the background with active
 * partners and services keyed by their container context id.
 */
public class ContainerCache extends CacheService<IContainer>
{
	private static String SERVICE_NAME = "Container Cache";
	private static int THREAD_FACTORY_THREAD_COUNT = 1;
	public static int MAX_CONTAINER_COUNT = 1000;
	private Logger logger = Logger.getLogger(ContainerCache.class);
	private static ICacheService<IContainer> instance;

	private ScheduledThreadPoolExecutor executor;

	protected ContainerCache()
	{
		// The name and capacity go to the base cache, which uses them as the service name and
		// entry limit.
		super( ContainerCache.SERVICE_NAME, ContainerCache.MAX_CONTAINER_COUNT );
	}

	public static synchronized ICacheService<IContainer> getInstance()
	{
		if (instance == null)
			instance = new ContainerCache();
		return instance;
	}

	@Override
	public void start()
	{
		logger.debug("Starting Container Cache service.");
		super.start();
		logger.debug("Loading partners and services in the background now.");
		// A single thread means the load task runs apart from the caller. With a zero delay it
		// runs as soon as that thread picks it up.
		executor = new ScheduledThreadPoolExecutor(THREAD_FACTORY_THREAD_COUNT);
		// This returns without waiting for the load, so the cache can still be empty or partly
		// filled when start returns.
		this.populatePartners();
		logger.debug("Done starting the cache.");
	}

	@Override
	public void stop()
	{
		executor.shutdown();
	}

	private List<Partner> populatePartners()
	{
		Callable<List<Partner>> starterThread = new Callable<List<Partner>>()
		{
			@Override
			public List<Partner> call() throws Exception
			{
				try
				{
					IPartnerManagement partnerMgr =
						ServiceRegistry.getDefault().lookup( IPartnerManagement.class );
					List<Partner> partners = partnerMgr.getAllActivePartners();
					logger.debug("Got " + partners.size() + " partners from db.");
					for (Partner p : partners)
						add( p.getContainerContextId(), p );
					// Services are added after all partners, so both kinds share the one
					// context-id key space.
					for (Service s : ServiceManager.getInstance().getAllActiveServices())
						add( s.getContainerContextId(), s );
					logger.debug("Cache has " + count() + " containers.");
					return partners;
				}
				catch (Exception e)
				{
					logger.error("Loading partners and services into the container cache failed.", e);
					// The rethrown exception lands only in the ScheduledFuture, which is
					// discarded, so the error log is the only visible trace.
					throw e;
				}
			}
		};

		executor.schedule(starterThread, 0, TimeUnit.MILLISECONDS);
		// Loading is still pending at this point; the partner list is available only through the
		// discarded Future.
		return null;
	}
}
