/*
 * Indexes one title as a single document, synchronously. The constructor builds the document
 * source up front, and run sends it under the title id and reports success as a boolean.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.watchpoint.pmm.entities.Title;

import org.apache.log4j.Logger;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * Indexes a master, series, serial or site title.
 * 
 */
public class SaveTitleCommand extends BaseTitleCommand
{
    private static Logger logger = Logger.getLogger(SaveTitleCommand.class);
    
    private String strTitleId;
    private XContentBuilder source;
    
    
    public SaveTitleCommand(ElasticSearchIndexType titleType, Title title, boolean cacheAssetsRequiringFiles) throws Exception
    {
        super(titleType);
        
        strTitleId = String.valueOf(title.getId());
        // Built at construction time, so a failure to build the source surfaces from the
        // constructor, not from run. For index types other than MASTER, SERIES or SITE,
        // computeTitleSource returns null.
        source = SaveTitleUtils.computeTitleSource(title, titleType, cacheAssetsRequiringFiles);
    }
    
    
    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        TransportClient esClient = esConnection.getTransportClient();
        
        try
        {
            // build the title indexing request and execute it syncronously
            IndexRequestBuilder bld = esClient.prepareIndex(indexName, typeName, strTitleId);
            bld.setSource(source);
            
            // actionGet blocks for up to the connection's write timeout. A timeout or indexing
            // failure lands in the catch, and run returns false.
            bld.execute().actionGet(esConnection.getWriteTimeoutMs());
            
            return true;
        }
        catch (Exception ex)
        {
            logger.error("Could not index title " + strTitleId, ex);
            return false;
        }
    }
}
