package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSeasonBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import org.apache.log4j.Logger;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * Indexes a season asset of a series or serial title. It is assumed the asset is a Season, and its
 * parent an SeriesTitle or SerialTitle, so we don't check the type of the season or title here.
 * 
 */
public class SaveSeasonCommand extends BaseTitleCommand
{
    private static Logger logger = Logger.getLogger(SaveSeasonCommand.class);
    
    private Title title;
    private Asset season;
    
    public SaveSeasonCommand(Title title, Asset season)
    {
        super(ElasticSearchIndexType.SEASON);
        
        this.title = title;
        this.season = season;
    }
    
    
    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        TransportClient esClient = esConnection.getTransportClient();
        // This is computed before the try block so the error log can name the season id.
        String strSeasonId = String.valueOf(season.getId());
        
        try
        {
            // build the season datum for the index
            ElasticSearchSeasonBuilder bld = new ElasticSearchSeasonBuilder();
            XContentBuilder source = bld.createSeason(title, season);

            // build the season indexing request and execute it syncronously
            IndexRequestBuilder request = esClient.prepareIndex(indexName, typeName, strSeasonId);
            request.setSource(source);
            
            // The call blocks until the write completes or the connection's write timeout expires.
            // A timeout ends up in the catch block and returns false.
            request.execute().actionGet(esConnection.getWriteTimeoutMs());
            
            return true;
        }
        catch (Exception ex)
        {
            // Errors are logged rather than thrown, so callers only see the false return.
            logger.error("Could not index season " + strSeasonId, ex);
            return false;
        }
    }
    
}
