/*
 * Base for bulk title commands. It maps the titles by id, builds a BulkProcessor on the given
 * client and collects the titles whose bulk items fail. executeBulk sends queued requests by
 * flushing and then closing the processor. With zero concurrent requests each flush runs on the
 * calling thread, so the listener has run before executeBulk returns. Failures of single items go
 * to failedTitles, while an exception for a whole request sets bulkSuccess to false instead.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.Client;

/**
 * Superclass for ES bulk commands for titles.
 */
public abstract class BaseBulkTitleCommand implements ElasticSearchConnection.Command {
    private static Logger logger = Logger.getLogger(BaseBulkTitleCommand.class);

    protected String typeName = "_doc";
    /**
     * Keyed by the string form of the title id so that response ids map back to titles; titles
     * with the same id keep only the last one.
     */
    protected Map<String, Title> map = new HashMap<String, Title>();
    protected Collection<Title> titles;
    protected List<Title> failedTitles = new ArrayList<Title>();
    /**
     * Stays true unless a whole bulk request throws; failures of single items do not change it.
     */
    protected boolean bulkSuccess = true;
    protected BulkProcessor bulkProcessor;

    public BaseBulkTitleCommand(Collection<Title> titles, Client client) {
        this.titles = titles;
        for (Title t : titles) {
            map.put(String.valueOf(t.getId()), t);
        }

        // create BulkProcessor
        bulkProcessor = BulkProcessor.builder(
                client,
                new BulkProcessor.Listener() {

                    @Override
                    public void beforeBulk(long executionId, BulkRequest request) {

                    }

                    /**
                     * when an exception is not thrown but there is a failure for an id
                     */
                    @Override
                    public void afterBulk(long executionId, BulkRequest request, BulkResponse bulkResponse) {
                        if (bulkResponse.hasFailures()) {
                            bulkResponse.forEach(response -> {
                                if (response.isFailed()) {
                                    // The response id is looked up in map, so a document must be
                                    // indexed under String.valueOf(its title id) for its Title to
                                    // be found.
                                    handleFailedId(response.getId());
                                }
                            });
                        }
                    }

                    /**
                     * when an exception is thrown
                     */
                    @Override
                    public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
                        // A failed request adds nothing to failedTitles; only the flag records it.
                        handleFailure(failure);
                    }
                }).setConcurrentRequests(0)
                .build();
    }

    public List<Title> getFailedTitles() {
        return failedTitles;
    }

    protected void handleFailedId(String id) {
        failedTitles.add(map.get(id));
        logger.error("Could not index title " + id);
    }

    protected void handleFailure(Throwable failure) {
        logger.error("Failed to bulk index titles " + titles.size(), failure);
        this.bulkSuccess = false;
    }

    protected void executeBulk() {
        bulkProcessor.flush();
        // After close the processor takes no more requests, so each command can run executeBulk
        // only once.
        bulkProcessor.close();
    }
}
