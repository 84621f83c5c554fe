/*
 * Keeps containers in a concurrent in-memory map behind a lazily created singleton. start() makes
 * a one-thread scheduled executor and submits a task that loads all active partners and adds each
 * under its container context id. start() returns before that load ends, so get may return null
 * until the task has run. stop() shuts the executor down and leaves the map's entries in place.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.CacheService;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * This cache will allow us not to hit the table every time for partners.
 *
 */
public class ContainerCache extends CacheService<IContainer> {
	private static String SERVICE_NAME = "Container Cache";
	private static int THREAD_FACTORY_THREAD_COUNT = 1;

	/**
	 * Passed to the superclass constructor; add here puts into the map without checking it.
	 */
	public static int MAX_CONTAINER_COUNT = 5000;

	static private ICacheService<IContainer> instance;

	private Logger logger = Logger.getLogger(ContainerCache.class);
	private ScheduledThreadPoolExecutor executor;
	private Map<Serializable,IContainer> containerMap = new ConcurrentHashMap<Serializable,IContainer>();
	
    /**
     * initialize the cache configuration
     */
	protected ContainerCache() {
		// The static values are read only here, so changing MAX_CONTAINER_COUNT after the first
		// getInstance call does not affect the existing instance.
		super(SERVICE_NAME,MAX_CONTAINER_COUNT);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized ICacheService<IContainer> getInstance() {
		if (instance == null) {
			instance = new ContainerCache();
		}
		return instance;
	}

    /**
     * Setup the background thread that pre-loads the cache with the active partners from the database
     * so that we don't have to hit the database
     */
	@Override
	public void start() {
		super.start();
		logger.debug("Starting Container Cache service.");
		logger.debug("Loading partners and services in the background now.");
		// A new executor is made on each start; stop needs start to have run first, since before
		// that this field is null.
		executor = new ScheduledThreadPoolExecutor(THREAD_FACTORY_THREAD_COUNT);

		populatePartners();

		logger.debug("Done starting the cache.");
	}

    /**
     * stop the cache thread
     */
	@Override
	public void stop() {
		executor.shutdown();
	}

	private List<Partner> populatePartners() {
		Callable<List<Partner>> starterThread = new Callable<List<Partner>>() {
			@Override
			public List<Partner> call() throws Exception {
				try {
				IPartnerManagement partnerMgr 	= ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
				List<Partner> partners 			= partnerMgr.getAllActivePartners();
				logger.info("Got " + partners.size() + " partners from db.");
				for (Partner p : partners) {
					// Keys are Long, so a lookup must pass a Long: get(42L) finds the partner, but
					// get(42) does not, because an Integer never equals a Long.
					add(Long.valueOf(p.getContainerContextId()), p);
				}
				return partners;
				} catch (Exception e) {
					logger.error("Failed to load partners into the container cache.", e);
					// The rethrown exception ends up in the Future that schedule returns, which is
					// not kept, so the log entry is where the failure shows.
					throw e;
				}
			}			
		};

		executor.schedule(starterThread, 0, TimeUnit.MILLISECONDS);
		return null;
	}

	@Override
	public void add(Serializable key, IContainer entity) {
		// A duplicate key replaces the earlier entry; the concurrent map throws
		// NullPointerException for a null key or value.
		containerMap.put(key, entity);
	}

	public int count() {
		return containerMap.size();
	}

	@Override
	public IContainer get(Serializable key) {
		return containerMap.get(key);
	}

	@Override
	public Collection<Serializable> getKeys() {
		// Returns the map's live key view, so removing from it also removes cache entries.
		return containerMap.keySet();
	}

	@Override
	public void remove(Serializable key) {
		containerMap.remove(key);	
	}
}
