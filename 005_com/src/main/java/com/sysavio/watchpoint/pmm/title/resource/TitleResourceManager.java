/*
 * Stores, finds and deletes TitleResource rows through the current Hibernate session, and on the
 * cluster master runs a daily cleanup of their files and rows. Lookups go through getList, which
 * runs a named query with optional parameters. start schedules cleanTitleResources every 24 hours,
 * first at the configured time of day. The task queries TitleResource.GetForClean with a day
 * count, deletes the files from the content server, then bulk-deletes the rows. The clean time and
 * wait period come from a resource bundle named after this class. They default to the current time
 * of day and 5 days.
 */
package com.sysavio.watchpoint.pmm.title.resource;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
  private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleResourceManager.class));

  private static final String CLEAN_TIME = "cleanTime";
  private static final String CLEAN_WAIT_PERIOD = "cleanWaitPeriod";
  /**
   * 86,400,000 ms. It is both the repeat period and the amount added to a negative first delay.
   */
  private static final long DAY_IN_MS = 24 * 60 * 60 * 1000;
  private static final int CLEAN_WAIT_PERIOD_VALUE = 5;
  private static final String CLEAN_TIME_FORMAT = "HH:mm:ss";

  private ISchedulerService<Void> schedulerService;
  /**
   * Resolved once when the manager is created; start consults it only once.
   */
  private IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

  @Override
  @Transactional
  public TitleResource get(Long id) {
    // get returns an initialised instance, or null for a missing id.
    return getSession().get(TitleResource.class, id);
  }

  @Override
  @Transactional
  public TitleResource save(TitleResource resource) {
    // persist makes the passed instance managed and returns that same instance.
    getSession().persist(resource);
    return resource;
  }

  @Override
  @Transactional
  public boolean delete(Long id) {
    Session session = getSession();
    TitleResource entity = session.get(TitleResource.class, id);
    if (entity == null)
      return false;
    Collection<String> fileUrls = new ArrayList<>();
    fileUrls.add(entity.getResourcePath());
    // A file-deletion failure is only logged. The row is deleted anyway and true is returned.
    try {
      ContentServerUtil.deleteFileAndEmptyParentDir(fileUrls);
    } catch (Exception e) {
      logger.warn("Failure deleting title[#" + entity.getTitleId() + "] resource: " + entity.getResourcePath());
    }
    session.delete(entity);
    return true;
  }

  @Override
  @Transactional
  public int batchDeleteFromDB(List<TitleResource> resources) {
    // Only ids are collected. The HQL bulk delete below removes rows without touching files and
    // without loading the entities.
    Collection<Long> ids = new ArrayList<Long>();
    for (TitleResource resource : resources) {
      ids.add(resource.getId());
    }

    Query query = getSession().createQuery("delete from TitleResource where id in (:ids)");
    query.setParameterList("ids", ids);

    // Returns the row count the database reports for the delete.
    return query.executeUpdate();
  }

  @Override
  public List<TitleResource> getByTitle(Long titleId) {
    Map<String, Object> parameters = new HashMap<String, Object>();
    parameters.put("titleID", titleId);

    return getList("TitleResource.GetByTitle", parameters);
  }

  @Override
  public List<TitleResource> getOrphans() {
    return getList("TitleResource.GetOrphans", null);
  }

  @Override
  public List<TitleResource> getByDeletedTitles() {
    return getList("TitleResource.GetByDeletedTitles", null);
  }

  @Override
  public List<TitleResource> getByPath(String resourcePath) {
    Map<String, Object> parameters = new HashMap<String, Object>();
    parameters.put("resourcePath", resourcePath);

    return getList("TitleResource.GetByResourcePath", parameters);
  }

  /**
   * parameters may be null for queries without named parameters. Each key must match a named
   * parameter of the query.
   */
  @Transactional
  private List<TitleResource> getList(String queryName, Map<String, Object> parameters) {
    Query query = getSession().getNamedQuery(queryName);

    if (parameters != null) {
      for (String key : parameters.keySet())
        query.setParameter(key, parameters.get(key));
    }

    return query.list();
  }

  @Override
  public String getServiceName() {
    return this.getClass().getSimpleName();
  }

  @Override
  public void start() {
    // Only a node that is master at start schedules the cleanup. A node that becomes master later
    // does not, because nothing rechecks.
    if (hzcs.isMaster()) {
      schedulerService = new Scheduler("title-resource", 1, 1);
      schedulerService.start();

      // Both values are times of day on the same 1970-01-01 base, so their difference is the wait
      // until the next clean time.
      long now = getCurrentTime().getTime();
      long cleanTime = getCleanTime().getTime();
      long delay = cleanTime - now;

      // Example: now 22:00:00 and cleanTime 02:00:00 give a delay of minus 20 hours, plus 24
      // hours, so the first run is 4 hours away.
      if (delay < 0)
        delay = delay + DAY_IN_MS;

      schedulerService.schedule(new Runnable() {
        @Override
        public void run() {
          try {
            // Catching Throwable keeps any failure inside this task and out of the scheduler.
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
    if (schedulerService != null)
      schedulerService.stop();

    // Cleared so that a later start builds a fresh scheduler.
    schedulerService = null;
  }

  private Session getSession() {
    return HibernateContext.getContext().getCurrentSession();
  }

  /**
   * Files are deleted before rows. If file deletion throws, batchDeleteFromDB is skipped, the rows
   * survive, and the next run finds them again.
   */
  private void cleanTitleResources() {
    try {
      logger.info("Executing scheduled task to clean title resources for orphan resources and deleted titles.");
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("days", getCleanWaitPeriod());

      List<TitleResource> resources = getList("TitleResource.GetForClean", parameters);
      int resourceCnt = resources.size();
      if (resourceCnt > 0) {
        logger.info("Found " + resourceCnt + " title resources for deletion that are orphans or belong to deleted titles.");
        ContentServerUtil.deleteFileAndEmptyParentDir(resources.stream().map(TitleResource::getResourcePath).collect(Collectors.toList()));
        batchDeleteFromDB(resources);
      }
    } catch (Exception e) {
      String msg = "Failed to get title resources for orphan and deleted titles for cleanup.";
      logger.error(msg, e);
    }
  }

  private Date getCleanTime() {
    Date cleanTime = null;
    String value = null;

    try {
      // The bundle is looked up by fully qualified class name on the classpath. A missing bundle
      // or key throws, is logged, and leaves value null.
      ResourceBundle bundle = ResourceBundle.getBundle(this.getClass().getName());
      value = bundle.getString(CLEAN_TIME);
    } catch (Exception e) {
      logger.warn("Failed to get title resource clean time.", e);
    }

    DateFormat format = new SimpleDateFormat(CLEAN_TIME_FORMAT);
    // A blank or unparsable value falls through to the default below.
    if ((value != null) && (value.trim().length() > 0)) {
      try {
        cleanTime = format.parse(value);
      } catch (Exception e) {
        logger.warn("Failed to parse title resource clean time: '" + value + "' using format: " + CLEAN_TIME_FORMAT + ", using default.", e);
      }
    }

    // Default to the current time of day, comparable with getCurrentTime()
    if (cleanTime == null)
      cleanTime = getCurrentTime();

    return cleanTime;
  }

  private Date getCurrentTime() {
    try {
      DateFormat format = new SimpleDateFormat(CLEAN_TIME_FORMAT);
      // Formatting then parsing with "HH:mm:ss" drops the date and keeps only the time of day on
      // the 1970-01-01 base. getCleanTime's parsed value uses the same base.
      return format.parse(format.format(new Date()));
    } catch (Exception e) {
      throw new RuntimeException("Failed to get current time.", e);
    }
  }

  private int getCleanWaitPeriod() {
    // -1 marks "not set". Any missing, unparsable or non-positive value becomes 5. For example,
    // "0" gives 5, "abc" gives 5 and "7" gives 7.
    int cleanWaitPeriod = -1;

    String value = null;
    try {
      ResourceBundle bundle = ResourceBundle.getBundle(this.getClass().getName());
      value = bundle.getString(CLEAN_WAIT_PERIOD);
    } catch (Exception e) {
      logger.warn("Failed to get title resource clean wait period.", e);
    }

    if ((value != null) && (value.trim().length() > 0)) {
      try {
        cleanWaitPeriod = Integer.parseInt(value);
      } catch (Exception e) {
        logger.warn("Failed to parse title resource clean wait period: '" + value + "' , using default.", e);
      }
    }

    if (cleanWaitPeriod <= 0)
      cleanWaitPeriod = CLEAN_WAIT_PERIOD_VALUE;

    return cleanWaitPeriod;
  }
}
