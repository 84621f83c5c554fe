/*
 * Sends many titles to Elasticsearch through one BulkProcessor and collects the ones that fail.
 * The constructor maps titles by string id so per-item failures, which report only a document id,
 * can be traced back to their Title. Subclasses add requests to bulkProcessor and then call
 * executeBulk. The listener adds failed items to failedTitles, and a batch that fails as a whole
 * sets bulkSuccess to false.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.Client;

/**
 * Base class to insert multiple titles to ElasticSearch at once
 */
abstract public class BaseBulkTitleCommand implements ElasticSearchConnection.Command {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(BaseBulkTitleCommand.class));

    protected String typeName = "_doc";

    /**
     * Keyed by String.valueOf(id) to match BulkItemResponse.getId(); for a duplicate id the later
     * title wins.
     */
    protected Map<String, Title> map = new HashMap<>();
    protected Collection<Title> titles;
    /**
     * Synchronized because listener callbacks can run on several threads while up to five batches
     * are in flight.
     */
    protected List<Title> failedTitles = Collections.synchronizedList(new ArrayList<>());
    protected boolean bulkSuccess = true;
    protected BulkProcessor bulkProcessor;

    public BaseBulkTitleCommand(Collection<Title> titles, Client client) {
        this.titles = titles;

        for (Title title : titles) {
            this.map.put(String.valueOf(title.getId()), title);
        }

        // A bulk actions value of -1 turns off flushing by action count, so batches go out on the
        // builder's size limit or on the explicit flush in executeBulk.
        this.bulkProcessor = BulkProcessor.builder(client, new BulkProcessor.Listener() {
            @Override
            public void beforeBulk(long executionId, BulkRequest request) { }

            @Override
            public void afterBulk(long executionId, BulkRequest request, BulkResponse bulkResponse) {
                if (bulkResponse.hasFailures()) {
                    // Called for each failed item of a response that reported failures.
                    bulkResponse.forEach(response -> { if (response.isFailed()) BaseBulkTitleCommand.this.handleFailedId(response); });
                }
            }

            @Override
            public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
                BaseBulkTitleCommand.this.handleFailure(failure);
            }
        })
        .setConcurrentRequests(5)
        .setBulkActions(-1)
        .build();
    }

    public List<Title> getFailedTitles() {
        return failedTitles;
    }

    protected void handleFailedId(BulkItemResponse response) {
        this.failedTitles.add(this.map.get(response.getId()));
        logger.error("Could not index title " + response.getId());

        if (response.getFailure() != null) {
            logger.error("Failure message: " + response.getFailureMessage(), response.getFailure().getCause());
        }
    }

    /**
     * Called when a whole batch request fails rather than single items; the logged count is the
     * size of all titles, not of the batch.
     */
    protected void handleFailure(Throwable failure) {
        logger.error("Failed to bulk process titles count:" + titles.size(), failure);
        this.bulkSuccess = false;
    }

    /**
     * Flushes pending requests and then closes the processor, waiting at most five minutes; a
     * timeout is only logged. The processor cannot take more requests afterwards.
     */
    protected void executeBulk() throws InterruptedException{
        this.bulkProcessor.flush();
        if (!this.bulkProcessor.awaitClose(5, TimeUnit.MINUTES)) {
            logger.error("Have some requests not being processed");
        }
    }
}
