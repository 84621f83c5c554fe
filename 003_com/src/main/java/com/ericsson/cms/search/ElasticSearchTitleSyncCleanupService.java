/*
 * Drains a queue table of titles whose ElasticSearch indexing failed earlier, one batch at a time.
 * syncTitles reads up to batchSize (type, id) rows through the current Hibernate session and
 * passes each row to resyncTitle. resyncTitle saves the title when the title manager reports it
 * active and deletes it from the index otherwise. A row leaves the queue only when that save or
 * delete returns true, so other rows stay for a later run. start must run first, because it looks
 * up the title manager and ES service that both methods use.
 */
package com.ericsson.cms.search;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * This class synchronizes the contents of the ES failed titles queue by
 * checking the state of the title in PMM against ES. If the title should not be
 * present in ES, then the command attempts to delete it. If the title should be
 * present in ES, then the service attempts to insert it.
 */
public class ElasticSearchTitleSyncCleanupService implements IElasticSearchTitleSyncCleanupService, Service {
    private static final Logger logger = Logger.getLogger(ElasticSearchTitleSyncCleanupService.class);
    private static final String SERVICE_NAME = "ElasticSearch Title Sync Cleanup Service";

    /**
     * Null until start runs; resyncTitle uses it to load the title and to choose between save and
     * delete.
     */
    private ITitleManager titleManager = null;
    private IElasticSearchService esService = null;

    @Override
    public void syncTitles(int batchSize) throws Exception {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();

            // Get a batch of records.
            List<?> list = session.createSQLQuery("select title_type, title_id from mdm_elastic_search_failed_titles")
                    .setMaxResults(batchSize).list();
            // An empty queue does nothing and logs nothing.
            if (list.size() != 0) {
                logger.info("Synchronizing " + list.size() + " titles with ElasticSearch");
                for (Object data : list) {
                    // A SQL query that selects two columns returns each row as an Object[]; any
                    // other shape is logged and skipped.
                    if (data instanceof Object[]) {
                        Object[] data_array = (Object[]) data;
                        // Rows with a null in either column are skipped and never cleared, so they
                        // stay in the queue on every run.
                        if (data_array[0] == null || data_array[1] == null) {
                            logger.warn(
                                    "Looks like we have a failed search title record with a NULL value for title type. Cannot handle this type of data, so ignoring. Will need to be culled from the queue by hand.");
                            continue;
                        }
                        // Columns are read through Number so any numeric wrapper the database
                        // driver returns works.
                        Number title_type = (Number) data_array[0];
                        Number title_id = (Number) data_array[1];
                        // The stored type is used as an ordinal of ElasticSearchIndexType, so it
                        // must be within its range; otherwise the array index throws into the
                        // outer catch and the rest of the batch is not processed.
                        resyncTitle(ElasticSearchIndexType.values()[title_type.intValue()], title_id.longValue());
                    } else {
                        logger.error("Unexpected value received from Hibernate. Was expecting a pair of numbers but got \"" + data
                                + "\" of type " + data.getClass());
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("Unexpected exception while trying to sync titles to ES", ex);
            // Rethrown after logging so the caller sees the failure; exceptions inside resyncTitle
            // are caught there and never reach this point.
            throw ex;
        }
    }

    private void resyncTitle(ElasticSearchIndexType titleType, long titleId) {
        // The title is loaded once, before the activity check, and the same object goes to both
        // the save and the delete branch.
        Title title = titleManager.get(Long.valueOf(titleId));
        if (titleManager.isActive(titleId)) {
            logger.debug("Resyncing Title " + titleId + " with ElasticSearch");
            try {
                if (esService.saveTitle(title)) {
                    // Cleared only when saveTitle returns true; a false result leaves the id
                    // queued for the next sync.
                    esService.clearSuccessfulTitleId(titleId);
                }
            } catch (Exception ex) {
                logger.error("Could not save title " + titleId + " in ElasticSearch.", ex);
            }
        } else {
            logger.debug("Deleting title " + titleId + " from ElasticSearch.");
            try {
                if (esService.deleteTitle(titleType, title)) {
                    esService.clearSuccessfulTitleId(titleId);
                }
            } catch (Exception ex) {
                logger.error("Could not delete title " + titleId + " from ElasticSearch.", ex);
            }
        }
    }

    @Override
    public void start() {
        // Both lookups must succeed before syncTitles is called, since resyncTitle dereferences
        // the two fields without checks.
        ServiceRegistry registry = ServiceRegistry.getDefault();
        this.titleManager = registry.lookup(ITitleManager.class);
        this.esService = registry.lookup(IElasticSearchService.class);
    }

    @Override
    public void stop() {
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
