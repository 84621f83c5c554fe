/*
 * Retries titles whose ElasticSearch sync failed, reading them in batches from the
 * mdm_elastic_search_failed_titles table. start() looks up the title manager and search service,
 * then schedules syncTitles with a batch of 100 every minute; stop() stops that scheduler. Each
 * row is a (title type, title id) pair. Active titles are saved to the index again. Inactive ones
 * are deleted from the index and dropped from the table when that delete returns true. Titles the
 * database no longer has (error code TPS-007) are also dropped. Errors are logged per row, so one
 * bad row does not stop the rest of the batch.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.neptune.es.ESSettings;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.Scheduler;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * This class reads a batch of title ids from the mdm_elastic_search_failed_titles table
 * and resyncs them with ElasticSearch
 */
public class ElasticSearchTitleSyncCleanupService implements IElasticSearchTitleSyncCleanupService, Service {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ElasticSearchTitleSyncCleanupService.class));
    private static final String SERVICE_NAME = "ElasticSearch Title Sync Cleanup Service";
    /**
     * Maximum number of rows read on each scheduled run.
     */
    private static final int SYNC_BATCH_SIZE = 100;
    /**
     * One minute, passed as both timing arguments when the task is scheduled.
     */
    private static final long SYNC_PERIOD_MS = 60000L;

    /**
     * These fields stay null until start() looks them up; a resync before then fails inside
     * reSyncFailedTitle and is only logged.
     */
    private ITitleManager titleManager = null;
    private IElasticSearchService esService = null;
    private Scheduler<Object> scheduler = null;

    public ElasticSearchTitleSyncCleanupService() {
    }

    @Override
    public void syncTitles(int batchSize) {
        // A native query selecting two columns yields an Object[] per row, which is why the loop
        // checks each row with instanceof.
        List<?> titleList = getTitlesFromFailedTitlesTable(batchSize);
        if (titleList.isEmpty()) {
            return;
        }

        logger.info("Synchronizing " + titleList.size() + " titles with ElasticSearch");
        for (final Object data : titleList) {
            // each title is an entry which contains a pair of title_type, title_id
            if (data instanceof Object[]) {
                try {
                    Object[] dataArray = (Object[]) data;
                    reSyncFailedTitle(dataArray);
                } catch (Exception ex) {
                    logger.error("Unexpected exception while trying to sync the title to ES, error:" + ex.getMessage(), ex);
                }
            } else {
                logger.error("Unexpected value received from Hibernate. Was expecting a pair of numbers but got \"" + data + "\" of type " + data.getClass());
            }
        }
    }

    /**
     * Expects {title_type, title_id} as Numbers. title_type is used as an ordinal of
     * ElasticSearchIndexType, so 0 selects its first constant. A row with a null in either column
     * is skipped and stays in the table.
     */
    protected void reSyncFailedTitle(Object[] dataArray) {
        if (dataArray[0] == null || dataArray[1] == null) {
            logger.warn("Looks like we have a failed search title record with a NULL value for title type. Cannot handle this type of data, so ignoring. " +
                    "Will need to be culled from the queue by hand.");
            return;
        }

        Number titleType = (Number) dataArray[0];
        Number titleId = (Number) dataArray[1];
        try {
            // A type value outside the enum's range throws ArrayIndexOutOfBoundsException. The
            // generic handler below logs it, and the row stays queued.
            resyncTitle(ElasticSearchIndexType.values()[titleType.intValue()], titleId.longValue());
        }  catch (TitlePersistenceException ex) {
            // If the title is not found in DB, log a warning and remove the title from the failed title queue,
            // so that it is not re-checked again. It does not need to be synced to ES.
            if ("TPS-007".equals(ex.getErrorCode())) {
                logger.warn(String.format("Title[%s] does not exist in db, no need to sync it to ES.", titleId));
                // The delete matches on title_id only, so it removes every row for this id,
                // whatever its title type.
                deleteTitleFromFailedTitlesTable(titleId.longValue());
            } else {
                logger.error(String.format("Exception occurs while trying to sync titles[%s] to ES", titleId), ex);
            }
        } catch (Exception e) {
            logger.error(String.format("Exception occurs while trying to sync titles[%s] to ES", titleId), e);
        }
    }

    @Transactional
    protected void resyncTitle(ElasticSearchIndexType titleType, long titleId) {
        Title title = titleManager.get(titleId);
        if (titleManager.isActive(titleId)) {
            logger.info("Resyncing Title " + titleId + " with ElasticSearch");
            try {
                esService.saveTitle(title);
            } catch (Exception ex) {
                logger.error("Could not save title " + titleId + " in ElasticSearch.", ex);
            }
        } else {
            logger.info("Deleting title " + titleId + " from ElasticSearch.");
            try {
                // The row is removed only when the delete call returns true; a false result leaves
                // it to be retried on a later run.
                if(esService.deleteTitle(titleType, title)) {
                    deleteTitleFromFailedTitlesTable(titleId);
                }
            }  catch (Exception ex) {
                logger.error("Could not delete title " + titleId + " from ElasticSearch.", ex);
            }
        }
    }

    /**
     * Returns at most batchSize rows, with the oldest updatedate first, so entries that have
     * waited longest are retried first.
     */
    @Transactional
    protected List<Object> getTitlesFromFailedTitlesTable(int batchSize) {
        // only obtain the entries last modified more than "bulkPeriod + writeTimeout" ago, so they do not
        // conflict with entries that may still be under sync

        String sql = "select title_type, title_id from mdm_elastic_search_failed_titles "
                + "where lastmodified < :timeout order by updatedate asc limit :limit";
        return getSession().createNativeQuery(sql)
                .setParameter("timeout", getTimeout())
                .setParameter("limit", batchSize)
                .list();
    }

    /**
     * Returns the cutoff as a millisecond timestamp. For example, with a 5 s bulk period and a
     * 2000 ms write timeout, the cutoff is now minus 7000 ms.
     */
    private long getTimeout() {
        ESSettings settings = ElasticSearchConnection.getInstance().getClient().getSettings();
        long bulkPeriodMs = settings.getBulkPeriodSec() * 1000L;
        long writeTimeoutMs = settings.getWriteTimeoutMs();
        return System.currentTimeMillis() - bulkPeriodMs - writeTimeoutMs;
    }

    @Transactional
    protected void deleteTitleFromFailedTitlesTable(long titleId) {
        // Runs in the context's current session, like the select query.
        logger.info("delete title[" + titleId + "] from mdm_elastic_search_failed_titles table ...");
        getSession().createSQLQuery("DELETE FROM mdm_elastic_search_failed_titles where title_id = :titleId")
            .setParameter("titleId", titleId)
            .executeUpdate();
    }

    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    @Override
    public void start() {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        titleManager = registry.lookup(ITitleManager.class);
        esService = registry.lookup(IElasticSearchService.class);
        // A batch of failed titles is retried every period on a thread of its own.
        scheduler = new Scheduler<Object>(SERVICE_NAME, 1, 1);
        // Each run catches and logs its own exceptions, for example a failing query, so nothing is
        // thrown out of the scheduled task.
        scheduler.schedule(() -> {
            try {
                syncTitles(SYNC_BATCH_SIZE);
            } catch (Exception e) {
                logger.error("Failed to sync the failed titles with ElasticSearch", e);
            }
        }, SYNC_PERIOD_MS, SYNC_PERIOD_MS);
    }

    @Override
    public void stop() {
        // The scheduler is null when start() was never called.
        if (scheduler != null) {
            scheduler.stop();
        }
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
