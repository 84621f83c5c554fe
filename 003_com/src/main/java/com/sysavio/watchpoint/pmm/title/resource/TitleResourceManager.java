/*
 * Stores, finds and removes TitleResource rows through the current context's Hibernate session,
 * and on the cluster master runs a daily job that purges the resources a named query selects. The
 * public methods hand off to static helpers, which use the instance only to reach getSession. List
 * lookups go through getList and queryList with a named query and a parameter map. start delays
 * the job's first run until the configured time of day. Each run reads the wait period, deletes
 * the matching files on the content server, then removes their rows in one batch statement.
 */
package com.sysavio.watchpoint.pmm.title.resource;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.watchpoint.pmm.title.ITitleResourceManager;
import com.sysavio.workflow.core.service.thread.ISchedulerService;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class TitleResourceManager implements ITitleResourceManager {
	
	private static final Logger logger = Logger.getLogger(TitleResourceManager.class);
	
	/**
	 * Both keys are read from the ResourceBundle named after this class's fully qualified name.
	 */
	private static final String   CLEAN_TIME = "cleanTime";
	private static final String   CLEAN_WAIT_PERIOD = "cleanWaitPeriod";
	/**
	 * 24 * 60 * 60 * 1000. It is added to a negative start delay and also passed to the scheduler
	 * with the task.
	 */
	private static final long     DAY_IN_MS = 86400000L;
	private static final int      CLEAN_WAIT_PERIOD_VALUE = 5; //in days
	private static final String   CLEAN_TIME_FORMAT = "HH:mm:ss";
	
	private ISchedulerService<Void> schedulerService;
	/**
	 * Resolved when the instance is built; start asks it whether this node is master before
	 * scheduling anything.
	 */
	private IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	
	@Override
	@Transactional
	public TitleResource get(Long id) {
		return loadResource(this, id);
	}

	@Override
	@Transactional
	public TitleResource save(TitleResource resource) {
		return saveResource(this, resource);
	}

	@Override
	@Transactional
	public boolean delete(Long id) {
		return deleteResource(this, id);
	}

	@Override
	@Transactional
	public int batchDeleteFromDB(List<TitleResource> resources) {
		return batchDeleteResources(this, resources);
	}

	@Override
	public List<TitleResource> getByTitle(Long titleId) {
		Map<String, Object> parameters = new HashMap<String,Object>();
		// The map key must match the named parameter declared in the named query.
		parameters.put("titleID", titleId);
		return getList("TitleResource.GetByTitle", parameters);
	}

	@Override
	public List<TitleResource> getOrphans() {
		// A null map makes queryList bind nothing, so these named queries must take no parameters.
		return getList("TitleResource.GetOrphans", null);
	}

	@Override
	public List<TitleResource> getByDeletedTitles() {
		return getList("TitleResource.GetByDeletedTitles", null);
	}
	@Override
	public List<TitleResource> getByPath(String resourcePath) {
		Map<String, Object> parameters = new HashMap<String,Object>();
		parameters.put("resourcePath", resourcePath);
		return getList("TitleResource.GetByResourcePath", parameters);
	}

	/*
	 * LifeCycle methods
	 */
	@Override
	public String getServiceName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void start() {
		// A non-master node creates no scheduler and leaves schedulerService null, which stop
		// allows for.
		if (hzcs.isMaster()) {
			schedulerService = new Scheduler("title-resource", 1, 1);
			schedulerService.start();

			// Both values are times of day on the same base date, so the difference is the gap
			// within one day. Example: now 22:00:00 and cleanTime 02:00:00 give -72000000; adding
			// DAY_IN_MS gives 14400000, a first run four hours away.
			long currentTime = getCurrentTime().getTime();
			long cleanTime = getCleanTime().getTime();
			long delay = cleanTime - currentTime;
			if (delay < 0){
				//if cleanTime < currentTime, add one day to delay
				delay += DAY_IN_MS;
			}
			
			schedulerService.schedule(new Runnable() {
				@Override
				public void run() {
					// Catching Throwable here means any failure inside the task is logged rather
					// than escaping the scheduled run.
					try {
						cleanTitleResources();
					} catch (Throwable t) {
						String msg = "Severe error when cleaning title resources for deleted titles and orphans.";
						logger.error(msg, t);
					}
				}
				
			}, delay, DAY_IN_MS);
		}
	}

	@Override
	public void stop() {
		// Still null if start never ran or ran on a non-master node.
		if (schedulerService != null) {
			schedulerService.stop();
		}		
		// Cleared so a later start builds a fresh scheduler.
		schedulerService = null;
	}
	
	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
	
	/**
	 * Files are removed before their rows. Any exception is logged and not rethrown, so a failed
	 * run ends quietly and the task stays scheduled.
	 */
	private void cleanTitleResources() {
		try {
			logger.info("Executing scheduled task to clean title resources for orphan resources and deleted titles.");
			Map<String, Object> parameters = new HashMap<String, Object>();
			// The wait period is looked up on every run rather than once at start.
			parameters.put("days", getCleanWaitPeriod());
			List<TitleResource> resourcesToDelete = getList("TitleResource.GetForClean", parameters);
			int resourceCnt = resourcesToDelete.size();
			// This guard keeps an empty id list from reaching the batch delete.
			if (resourceCnt > 0) {
				logger.info("Found " + resourceCnt + " title resources for deletion that are orphans or belong to deleted titles.");
				ContentServerUtil.deleteFileAndEmptyParentDir(resourcesToDelete.stream().map(TitleResource::getResourcePath).collect(Collectors.toList()));
				batchDeleteFromDB(resourcesToDelete);
			}
		} catch (Exception e) {
			String msg = "Failed to get title resources for orphan and deleted titles for cleanup.";
			logger.error(msg, e);
		}
	}
	
	/**
	 * Returns a time of day on the 1970 base date. A missing bundle or key, or a blank or
	 * unparsable value, falls back to the current time, making the start delay zero or just above
	 * it, so the first run happens almost at once.
	 */
	private Date getCleanTime() {
		Date cleanTime = null;
		String cleanTimeStr = null;
		try {
			String bundleName = this.getClass().getName();
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
			cleanTimeStr = bundle.getString(CLEAN_TIME);
		} catch (Exception e) {
			logger.warn("Failed to get title resource clean time.", e);
		}
		// A pattern with only hour, minute and second fields leaves the date at 1 January 1970 in
		// the default time zone, the same base that getCurrentTime uses.
		DateFormat df = new SimpleDateFormat(CLEAN_TIME_FORMAT);
		if (cleanTimeStr != null && cleanTimeStr.trim().length() > 0) {
			try {
				cleanTime = df.parse(cleanTimeStr);
			} catch (Exception pe) {
				logger.warn("Failed to parse title resource clean time: '" + cleanTimeStr + "' using format: " + CLEAN_TIME_FORMAT +  ", using default.", pe);
			}
		}
		if (cleanTime == null) {
			cleanTime = getCurrentTime();
		}
		return cleanTime;
	}
	
	private Date getCurrentTime() {
		try {
			DateFormat df = new SimpleDateFormat(CLEAN_TIME_FORMAT);
			// Formatting and then parsing drops today's date. For example, 14:30:05 today becomes
			// 14:30:05 on the base date.
			return df.parse(df.format(new Date()));
		} catch (Exception e) {
			throw new RuntimeException("Failed to get current time.", e);
		}
		
	}
	
	private int getCleanWaitPeriod() {
		int cleanWaitPeriod = -1;
		String cleanWaitPeriodStr = null;
		try {
			String bundleName = this.getClass().getName();
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
			cleanWaitPeriodStr = bundle.getString(CLEAN_WAIT_PERIOD);
		} catch (Exception e) {
			logger.warn("Failed to get title resource clean wait period.", e);
		}
		if (cleanWaitPeriodStr != null && cleanWaitPeriodStr.trim().length() > 0) {
			try {
				cleanWaitPeriod = Integer.parseInt(cleanWaitPeriodStr);
			} catch (Exception pe) {
				logger.warn("Failed to parse title resource clean wait period: '" + cleanWaitPeriodStr + "' , using default.", pe);
			}
		}
		
		// Covers both the -1 sentinel and any configured zero or negative value. A missing key,
		// "0" or "abc" all give 5, while "7" gives 7.
		if (cleanWaitPeriod <= 0) {
			cleanWaitPeriod = CLEAN_WAIT_PERIOD_VALUE;
		}
		
		return cleanWaitPeriod;
	}
	
	/***********************************
	 * Generic methods
	 ***********************************/

	private static final TitleResource loadResource(TitleResourceManager instance, Long id) {
		Session session = instance.getSession();

		// get returns an initialised instance, or null for a missing id.
		TitleResource sequence = (TitleResource) session.get(TitleResource.class, id);

		return sequence;
	}
	
	private static final TitleResource saveResource(TitleResourceManager instance, TitleResource resource) {
		Session session = instance.getSession();
		session.persist(resource);
		return resource;
	}
	
	private static final boolean deleteResource(TitleResourceManager instance, Long id) {
		Session session = instance.getSession();
		// get returns null for a missing row, which is reported as false.
		TitleResource resource = (TitleResource) session.get(TitleResource.class, id);
		if (resource == null) {
			return false;
		}
		// The content-server utility takes a collection, so the single path is wrapped in a list.
		Collection<String> toDeleteList = new ArrayList<String>();
		toDeleteList.add(resource.getResourcePath());		
		try {
			// The row is deleted at 249 whether or not removing the file succeeded; a failure
			// leaves only a warning.
			ContentServerUtil.deleteFileAndEmptyParentDir(toDeleteList);
		} catch (Exception e) {
			logger.warn("Failure deleting title[#" + resource.getTitleId() + "] resource: " + resource.getResourcePath());
		}
		session.delete(resource);
		return true;
	}
	
	/**
	 * Deletes every row in a single HQL bulk statement and returns the count from executeUpdate.
	 * Unlike delete(Long), it leaves content-server files alone, so callers such as
	 * cleanTitleResources must remove the files first. Each resource must carry its id.
	 */
	private static final int batchDeleteResources(TitleResourceManager instance, List<TitleResource> resourcesToDelete) {
		Collection<Long> resourceIds = new ArrayList<Long>();
		for (TitleResource resource : resourcesToDelete) {
			resourceIds.add(resource.getId());
		}
		String hql = "delete from TitleResource where id in (:ids)";
		Query query = instance.getSession().createQuery(hql);
		query.setParameterList("ids", resourceIds);
		return query.executeUpdate();
	}
	
	private static final List queryList(TitleResourceManager instance, String queryName, Map<String, Object> parameters) {
		Session session = instance.getSession();

		// The query text comes from the named query mapping, not from this class.
		Query query = session.getNamedQuery(queryName);

		if (parameters != null) {
			for (String key : parameters.keySet()) {
				// Each map entry is bound as a named parameter, key for key.
				query.setParameter(key, parameters.get(key));
			}
		}

		List list = query.list();
		return list;
	}	
	
	@Transactional
	private List<TitleResource> getList(String queryName, Map<String, Object> parameters) {
		// Unchecked conversion: the element type depends on what the named query returns.
		return queryList(this, queryName, parameters);
	}
}
