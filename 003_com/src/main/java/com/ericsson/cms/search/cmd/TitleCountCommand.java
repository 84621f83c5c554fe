package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * Command will count the number of titles of a given type (including Sites) that match the given
 * set of query expressions. The result will be placed in titleCount.
 */
public class TitleCountCommand extends BaseSearchCommand
{
    private ExpNode rootNode;
    private long titleCount;
    
    
    public TitleCountCommand(ExpNode rootNode, SearchParameters params)
    {
        super(params);
        this.rootNode = rootNode;
    }
    
    
    /**
     * Return the total count of titles matching the given rootNode and searchParameters.
     */
    public long getTitleCount()
    {
        return titleCount;
    }
    
    
    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        try
        {
            TransportClient esClient = esConnection.getTransportClient();
            SearchRequestBuilder countRequest = esClient
                .prepareSearch(indexName)
                .setSize(0);
            
            // add the advanced search filter and the fixed filter for the partnerIDs
            QueryBuilder rootFilter = null;
            
            if (rootNode != null)
            {
                AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(params.getTitleIndexType());
                rootFilter = query.build(rootNode);
            }
            
            // The root filter and partner filter are combined by the base class. Only a null
            // result leaves the query unset, which counts every document in the index.
            QueryBuilder filter = addPartnerIdFilter(rootFilter, params.getPartnerIds());
            logger.debug("getTitleCount filter: " + filter);
            
            if (filter != null)
            {
                BoolQueryBuilder query = QueryBuilders
                    .boolQuery()
                    .must(filter);
                
                countRequest.setQuery(query);
            }
            
            // execute the count request
            SearchResponse resp = (SearchResponse)countRequest
                .execute()
                .actionGet(esConnection.getReadTimeoutMs());
            
            // The title count is only updated on success. After a failure it keeps its previous
            // value, which starts at 0.
            titleCount = resp.getHits().getTotalHits();
            
            return true;
        }
        catch (Exception ex)
        {
            setException(ex);
            return false;
        }
    }
}
