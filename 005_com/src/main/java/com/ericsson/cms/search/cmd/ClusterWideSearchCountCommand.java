/*
 * Counts the documents that match the cluster-wide multi_match query and stores only that total in
 * a new TitleSearchResult.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.TitleSearchResult;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchResponse;

public class ClusterWideSearchCountCommand extends ClusterWideSearchBaseCommand {

    //--------------------------------------------------------------------------
    //  Fields
    //--------------------------------------------------------------------------

    protected static Logger logger = new TitleWoContextLogger(Logger.getLogger(ClusterWideSearchCountCommand.class));

    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------

    public ClusterWideSearchCountCommand(Set<String> fields, String value) {
        super(fields, value);
    }

    @Override
    protected void processSearchResult(SearchResponse resp) {
        TitleSearchResult result = new TitleSearchResult();
        long totalHits = resp.getHits().getTotalHits();
        result.setCount(totalHits);
        setSearchResult(result);
    }
}
