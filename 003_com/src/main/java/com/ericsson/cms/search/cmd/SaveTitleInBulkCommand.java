/*
 * Queues one index request per title in the bulkProcessor inherited from the base class, then
 * flushes them with executeBulk and returns the base class's bulkSuccess flag. Each title's index
 * is chosen from its own type, so one batch can span several indexes.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.Client;

/**
 * Bulk indexes master, series, serial or site titles.
 * 
 */
public class SaveTitleInBulkCommand extends BaseBulkTitleCommand
{
    private static Logger logger = Logger.getLogger(SaveTitleInBulkCommand.class);

    private boolean cacheAssetsRequiringFiles;
    
    
    public SaveTitleInBulkCommand(List<Title> titles, boolean cacheAssetsRequiringFiles, Client client)
    {
        super(titles, client);
        this.cacheAssetsRequiringFiles = cacheAssetsRequiringFiles;
    }
    
    
    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        try
        {
            for (Title title : titles)
            {
                // The type picks both the index name and the way computeTitleSource builds the
                // document for this title.
                ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);

                // The document id is the title id, so indexing a title again replaces its earlier
                // document in that index.
                bulkProcessor.add(
                    new IndexRequest(
                        ElasticSearchUtil.getElasticSearchIndexName(titleType),
                        typeName,
                        String.valueOf(title.getId()))
                    .source(SaveTitleUtils.computeTitleSource(title, titleType, cacheAssetsRequiringFiles)));
            }

            executeBulk();
        }
        catch (Exception e)
        {
            // An exception from building a source or from executeBulk skips the remaining titles,
            // and run returns false instead of bulkSuccess.
            logger.error("Failed to bulk index titles " + titles.size(), e);

            return false;
        }

        return bulkSuccess;
    }
}
