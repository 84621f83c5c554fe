/*
 * Sends Elasticsearch title writes through one shared BulkProcessor and keeps a failed-titles
 * table in step with how they turn out. save registers a callback, keyed by title id, with the
 * transactional register; when that callback runs, it adds the request and its
 * BulkSaveTitleCacheItem payload to the processor. Before each bulk is sent, requests with the
 * same document id are reduced to the last one added. After the bulk, each item that was written
 * has its row deleted from the failed-titles table, and each failed item is recorded again through
 * the search service. Subclasses also get index-name lookup and a get of a stored document with
 * its primary term and sequence number.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.BulkSaveTitleCacheItem;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.neptune.es.CmsTransportClient;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.unit.ByteSizeUnit;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.elasticsearch.common.unit.TimeValue;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/**
 * Base class for saving titles in bulk
 */
public abstract class BulkSaveTitleBase {
    private static final Logger logger =
        new TitleWoContextLogger(Logger.getLogger(BulkSaveTitleBase.class));

    /**
     * Shared by every save call on this instance. Its listener sees each flushed bulk together
     * with the payload objects passed to save, in the same order as the requests.
     */
    private final BulkProcessor processor;
    protected final CmsTransportClient client = ElasticSearchConnection.getInstance().getClient();
    /**
     * Document type used for every get built here.
     */
    protected static final String TYPE_NAME = "_doc";
    private final String className;
    /**
     * Index type used by the no-argument getIndexName().
     */
    protected ElasticSearchIndexType indexType;

    /**
     * Deletes a row only when both title_id and lastmodified match. A row rewritten with a newer
     * lastmodified after the item was queued therefore survives.
     */
    private static final String DELETE_SQL = "delete from mdm_elastic_search_failed_titles where title_id=:titleId and lastmodified=:lastmodified";
    /**
     * Looked up lazily by getElasticSearchService; subclasses go through that getter rather than
     * reading this field directly.
     */
    protected IElasticSearchService elasticSearchService;
    public BulkSaveTitleBase() {
        // Field initializers run before the constructor body, so the client and its settings are
        // ready when the processor is built.
        int bulkPeriod = client.getSettings().getBulkPeriodSec();
        // Flushes on the settings timer or once 10 MB accumulate. setBulkActions(-1) turns off
        // flushing by request count, and up to five bulks may be in flight while new requests
        // accumulate.
        processor = BulkProcessor.builder(
                client.getTransportClient()::bulk,
                createListener()
            ).setFlushInterval(TimeValue.timeValueSeconds(bulkPeriod)).setBulkSize(new ByteSizeValue(10, ByteSizeUnit.MB)).
            setConcurrentRequests(5).setBulkActions(-1).build();
        // The simple class name prefixes every log line, so output from different subclasses can
        // be told apart.
        this.className = getClass().getSimpleName();
    }


    /**
     * Routes each processor callback to deduplicate and to the two result handlers.
     */
    private BulkProcessor.Listener createListener() {

        return new BulkProcessor.Listener() {
            @Override
            public void beforeBulk(long executionId, BulkRequest request) {
                //Some records from rsync could be duplicated , remove duplicate records.
                deduplicate(request);
                logger.info(String.format("%s start to bulk save titles %s", className, request.payloads()));
            }

            @Override
            public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
                handleAfterBulkSuccess(request, response);
            }

            @Override
            public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
                handleAfterBulkFailed(request, failure);
            }
        };
    }

    /**
     * Response items come back in request order, so response item i belongs to payload i;
     * deduplicate keeps the two lists aligned for this. Example: payloads [t1, t2, t3] with only
     * item 1 failed deletes the rows for t1 and t3 and records t2 as failed. When there are no
     * failures, every payload's row is deleted.
     */
    private void handleAfterBulkSuccess(BulkRequest request, BulkResponse response) {
        // The cast holds because save is the only place that adds to the processor, and it always
        // passes a BulkSaveTitleCacheItem.
        List<BulkSaveTitleCacheItem> items = request.payloads().stream().map(o -> (BulkSaveTitleCacheItem)o).collect(Collectors.toList());
        if (response.hasFailures()) {
            List<BulkSaveTitleCacheItem> successItems = new ArrayList<>();
            List<BulkSaveTitleCacheItem> failedItems = new ArrayList<>();
            BulkItemResponse[] responseItems = response.getItems();
            for (int i = 0; i < responseItems.length; i++) {
                BulkItemResponse responseItem = responseItems[i];
                if (responseItem.isFailed()) {
                    logger.error(String.format("%s fail to save title %s to es, error message: %s. ready to remove title %s lastModifiedTime %s from rsync table", className,
                                               responseItem.getId(), responseItem.getFailureMessage(), items.get(i).getTitleId(), items.get(i).getLastModified()));
                    failedItems.add(items.get(i));
                } else {
                    successItems.add(items.get(i));
                }
            }
            deleteTitleId(successItems);
            updateTitleLastModified(failedItems);
        } else {
            deleteTitleId(items);
        }
    }

    /** If failed to save DOCs to ElasticSearch, then update the titles in rsync table.
     */
    private void handleAfterBulkFailed(BulkRequest request, Throwable failure) {
        // A whole-bulk failure, such as a transport error, means no item is known to be written,
        // so every payload is recorded as failed.
        List<BulkSaveTitleCacheItem> items = request.payloads().stream().map(o -> (BulkSaveTitleCacheItem)o).collect(Collectors.toList());
        logger.error(String.format("%s fail to save titles %s to es, error message: %s", className, items, failure.getMessage()), failure.getCause());
        updateTitleLastModified(items);
    }

    /**
     * The series id takes precedence over the title id when present. A result of 0 means either no
     * row matched or the delete failed; a failure is already logged inside the delete, so only
     * positive results are logged here.
     */
    private void deleteTitleId(List<BulkSaveTitleCacheItem> items) {
        for (BulkSaveTitleCacheItem item : items) {
            long titleId = item.getSeriesId() == null ? item.getTitleId() : item.getSeriesId();
            int result = deleteTitleFromFailedTable(titleId, item.getLastModified());
            if (result > 0) {
                logger.info(String.format("%s deleted title %s with lastModifiedTime %s from rsync table", className, titleId,
                                          item.getLastModified()));
            }
        }
    }


    /**
     * Each item is handled on its own: an exception from the service is logged and the loop
     * continues. lastModified is only logged; only the index type and the id are passed on.
     */
    private void updateTitleLastModified(List<BulkSaveTitleCacheItem> items) {
        for (BulkSaveTitleCacheItem item : items) {
            long titleId = item.getSeriesId() == null ? item.getTitleId() : item.getSeriesId();
            try {
                getElasticSearchService().saveFailedTitleId(item.getIndexType(), titleId);
                logger.info(String.format("%s updated title %s lastModifiedTime %s from rsync table", className, titleId,
                                          item.getLastModified()));
            } catch (Exception e) {
                logger.error(String.format("%s fail to update title %s lastModifiedTime %s from rsync table", className, titleId,
                                           item.getLastModified()), e);
            }
        }
    }

    /**
     * Delete the title from rsync not in elastic search index, join two column (title_id and last_modified) and only delete it
     * if both match.
     *
     * @param titleId title id
     * @param lastModified last modified value
     */
    @Transactional
    private int deleteTitleFromFailedTable(long titleId, long lastModified) {
        try {
            // Runs in the current Hibernate session and returns the number of rows deleted, which
            // is 0 when none matched.
            Session session = HibernateContext.getContext().getCurrentSession();
            NativeQuery<?> query = session.createNativeQuery(DELETE_SQL);
            query.setParameter("titleId", titleId);
            query.setParameter("lastmodified", lastModified);
            return query.executeUpdate();
        } catch (Exception e) {
            logger.error(String.format("%s fail to delete title %s with lastModifiedTime %s from rsync table", className, titleId,
                                       lastModified), e);
            return 0;
        }
    }

    /**
     * Nothing reaches the processor at call time; the add happens inside the callback registered
     * under "saveTitle_" plus the title id. When a series id is set, the log shows it followed by
     * the season's title id; otherwise it shows the title id.
     */
    public void save(DocWriteRequest<?> request, BulkSaveTitleCacheItem item) {
        TransactionalRegister.getInstance().registerCommitCallback("saveTitle_" + item.getTitleId(), (t) -> {
                logger.info(String.format("%s add title %s with lastModifiedTime %s to bulk", className,
                                          item.getSeriesId() == null ? item.getTitleId() : item.getSeriesId() + " for season " + item.getTitleId(),
                                          item.getLastModified()));
                processor.add(request, item);
            });
    }

    /**
     * Keeps only the last-added request for each document id, together with its payload. Walking
     * backward and taking the first id seen picks the latest one. Example: ids [A1, B, A2] become
     * [A2, B]. The order is reversed, but requests and payloads stay paired, which
     * handleAfterBulkSuccess depends on.
     */
    protected void deduplicate(BulkRequest request) {
        List<DocWriteRequest<?>> requests = request.requests();
        List<Object> payloads = request.payloads();
        int size = requests.size();
        Set<String> uniqueIdSet = new HashSet<>(size);
        List<DocWriteRequest<?>> uniqueList = new ArrayList<>(size);
        List<Object> payloadList = new ArrayList<>(size);
        //The latest data should be saved to ES, so iterate backward and choose the first appearance element.
        for (int i = size - 1; i >= 0; i--) {
            String id = requests.get(i).id();
            if (!uniqueIdSet.contains(id)) {
                uniqueList.add(requests.get(i));
                payloadList.add(payloads.get(i));
                uniqueIdSet.add(id);
            }
        }
        // Both lists are edited in place because the processor sends this same request object
        // after beforeBulk returns.
        request.requests().clear();
        request.requests().addAll(uniqueList);

        request.payloads().clear();
        request.payloads().addAll(payloadList);
    }

    protected String getIndexName() {
        return getIndexName(indexType);
    }

    protected TransportClient getEsClient() {
        return client.getTransportClient();
    }

    /** Return a configured ElasticSearch index name by title type.
     */
    protected String getIndexName(ElasticSearchIndexType indexType) {
        String indexName = ElasticSearchUtil.getElasticSearchIndexName(indexType);
        if (indexName == null) {
            String errorMessage = "Could not determine ElasticSearch title index name";
            throw new IllegalArgumentException(errorMessage);
        }
        return indexName;
    }

    /**
     * Passing null for fetchSources turns off source fetching, for callers that need only the
     * primary term and sequence number; otherwise only the listed fields are returned. Waits at
     * most the configured read timeout and logs the elapsed milliseconds.
     */
    protected ResponseTitle getEsTitle(ElasticSearchIndexType indexType, Long titleId, String[] fetchSources) {
        long time = System.currentTimeMillis();
        GetRequestBuilder request = client.getTransportClient().prepareGet(getIndexName(indexType), TYPE_NAME, titleId.toString());
        if (fetchSources == null) {
            // Suppress fetching all source fields if no fields are requested
            request.setFetchSource(false);
        } else {
            request.setFetchSource(fetchSources, null);
        }

        GetResponse response = request.execute().actionGet(client.getSettings().getReadTimeoutMs());
        logger.info(className + " search title for save cost:" + (System.currentTimeMillis() - time) + ", titleId: " + titleId + ", primaryTerm: "
             + response.getPrimaryTerm() + ", seqNo: " + response.getSeqNo());
        return new ResponseTitle(response, response.getSourceAsMap());
    }

    /**
     * Snapshot of a fetched document: the primary term and sequence number that a later
     * conditional write (setIfPrimaryTerm, setIfSeqNo) needs, plus the source map.
     */
    protected static class ResponseTitle {
        final long primaryTerm;
        final long seqNo;
        final Map<String, Object> source;

        public ResponseTitle(GetResponse response, Map<String, Object> source) {
            primaryTerm = response.getPrimaryTerm();
            seqNo = response.getSeqNo();
            this.source = source;
        }
    }

    /**
     * Looks the service up in the default ServiceRegistry on first use and caches it in the field.
     */
    protected IElasticSearchService getElasticSearchService() {
        if (elasticSearchService == null) {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            elasticSearchService = registry.lookup(IElasticSearchService.class);
        }
        return elasticSearchService;
    }
}
