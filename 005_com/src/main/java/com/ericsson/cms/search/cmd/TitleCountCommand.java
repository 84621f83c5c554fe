/*
 * Counts the titles that match an optional criteria tree plus the partner-id restriction. It runs
 * a zero-size search on the inherited index and reads the total hit count. Call run before
 * getTitleCount. A failure is recorded through setException and leaves the count unchanged.
 */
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

public class TitleCountCommand extends BaseSearchCommand
{	
	private ExpNode     rootNode;
	/**
	 * Holds 0 until a run succeeds. After that, it holds the latest successful count.
	 */
	private long        titleCount;

	public TitleCountCommand( ExpNode rootNode, SearchParameters params )
	{
		super( params );
		this.rootNode = rootNode;		
	}

	public long getTitleCount( )
	{
		return titleCount;
	}

	@Override
	public boolean run( ElasticSearchConnection esConnection )
	{
		try
		{
			TransportClient esClient = esConnection.getTransportClient();
			// Size 0 returns no hits, only the total.
			SearchRequestBuilder countRequest = esClient.prepareSearch( indexName ).setSize( 0 );
			QueryBuilder rootFilter = null;
			// With no criteria tree, only the partner filter, if there is one, restricts the
			// count.
			if ( rootNode != null )
			{
				AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder( params.getTitleIndexType() );
				rootFilter = query.build( rootNode );   
			}
			QueryBuilder filter = addPartnerIdFilter( rootFilter, params.getPartnerIds() );

			logger.debug( "getTitleCount filter: " + filter );

			// A null filter leaves the request without a query, so every document in the index is
			// counted.
			if ( filter != null )
			{
				BoolQueryBuilder query = QueryBuilders.boolQuery().must( filter );
				countRequest.setQuery( query );
			}

			SearchResponse resp = countRequest.execute().actionGet( esConnection.getReadTimeoutMs() );
			
			// The total counts all matching documents, even though no hits were fetched.
			titleCount = resp.getHits().getTotalHits();
			return true;
		}
		catch ( Exception ex )
		{
			setException( ex );
			return false;
		}
	}

}
