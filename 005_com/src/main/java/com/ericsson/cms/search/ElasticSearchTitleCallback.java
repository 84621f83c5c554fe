/*
 * Keeps the search index in step with title saves and deletes: after a title is persisted it is
 * saved to the ElasticSearch service, and after it is deleted it is removed from it. The service
 * is looked up from the default registry on first use and cached in a field. Indexing failures are
 * logged and swallowed, so they never surface as persist or delete exceptions. The "before" hooks
 * do nothing.
 */
package com.ericsson.cms.search;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback;
import com.sysavio.watchpoint.pmm.title.ITitlePersistCallback;
import com.sysavio.watchpoint.pmm.title.TitleDeleteException;
import com.sysavio.watchpoint.pmm.title.TitlePersistException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;

public class ElasticSearchTitleCallback implements ITitlePersistCallback, ITitleDeleteCallback {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(ElasticSearchTitleCallback.class));
    private IElasticSearchService _esService;

    /**
     * A null lookup result leaves the field null, so the lookup is tried again on the next call.
     */
    private IElasticSearchService getElasticSearchService() {
        if (_esService == null) {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            _esService = registry.lookup(IElasticSearchService.class);
        }
        return _esService;
    }

    @Override
    public void onBeforeDelete(Title title) throws TitleDeleteException {
    }

    @Override
    public void onDelete(Title title) throws TitleDeleteException {
        // Catching every exception also covers a null service from a failed lookup, which would
        // fail here with a NullPointerException.
        try {
            IElasticSearchService service = getElasticSearchService();
            service.deleteTitle(title);
        } catch (Exception ex) {
            logger.error("Could not delete title", ex);
        }
    }


    @Override
    public void onBeforePersist(Title title) throws TitlePersistException {
    }

    @Override
    public void onPersist(Title title) throws TitlePersistException {
        try {
            IElasticSearchService service = getElasticSearchService();
            service.saveTitle(title);
        } catch (Exception ex) {
            logger.error("Could not save title", ex);
        }
    }

}
