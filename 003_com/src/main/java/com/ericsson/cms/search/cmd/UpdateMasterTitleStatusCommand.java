/*
 * Changes the distribution status of one master-title document in three steps: it reads the
 * document, lets ElasticSearchTitleBuilder produce an updated source, and writes that source back
 * under the version it read. The get and the index are two separate requests, each bounded by the
 * connection's read or write timeout.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchTitleBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

/**
 * This command will update the distributionStatus of the document in the index with the given
 * titleId.
 * 
 */
public class UpdateMasterTitleStatusCommand extends BaseTitleCommand
{
    private static Logger logger = Logger.getLogger(UpdateMasterTitleStatusCommand.class);
    
    private String strTitleId;
    private String strDistStatus;
    
    
    public UpdateMasterTitleStatusCommand(long titleId, String distributionStatus)
    {
        super(ElasticSearchIndexType.MASTER);
        
        strTitleId = String.valueOf(titleId);
        strDistStatus = distributionStatus;
    }
    
    
    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        TransportClient client = esConnection.getTransportClient();
        
        try
        {
            // fetch the existing title object
            GetRequestBuilder request = client.prepareGet(indexName, typeName, strTitleId);
            
            GetResponse response = (GetResponse)request
                .execute()
                .actionGet(esConnection.getReadTimeoutMs());
            
            // The version is kept so that the later write is conditional. If another writer
            // changes the document after this read, Elasticsearch rejects the index with a version
            // conflict, and run returns false.
            long version = response.getVersion();
            Map<String, Object> oldSource = response.getSourceAsMap();
            
            // build the new title object with the updated distribution status
            ElasticSearchTitleBuilder titleBuilder = new ElasticSearchTitleBuilder();
            Map<String, Object> newSource = titleBuilder.updateTitle(oldSource, strDistStatus);
                
            // A null result from updateTitle means no write is needed, and that still counts as
            // success.
            if (newSource == null)
            {
                // nothing to update
                return true;
            }
            
            // build the title indexing request and execute it syncronously
            IndexRequestBuilder saveRequest = client.prepareIndex(indexName, typeName, strTitleId);
            saveRequest.setSource(newSource);
            saveRequest.setVersion(version);
            
            saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());
            
            return true;
        }
        catch (Exception ex)
        {
            // Failures, version conflicts included, are only logged here; the caller just sees
            // false.
            logger.error("Could not update title " + strTitleId, ex);
            return false;
        }
    }
}
