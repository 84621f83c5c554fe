/*
 * Sums the durationSec field over master-index titles, optionally narrowed to one provider and to
 * a creation-date range. run builds a search that fetches no sources and returns no hits. Its only
 * output is a filter aggregation wrapping a sum aggregation, from which the sum is read. The
 * result and any exception stay on the instance, so callers check run's return value and then read
 * getTotalDuration or getException.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.predicate.PredicateBuilderDate;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.metadatamanager.util.DateUtil;

import java.text.ParseException;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.filter.Filter;
import org.elasticsearch.search.aggregations.bucket.filter.FilterAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.sum.Sum;
import org.elasticsearch.search.aggregations.metrics.sum.SumAggregationBuilder;

public class TotalDurationCommand  implements com.ericsson.cms.search.util.ElasticSearchConnection.Command 
{
	/**
	 * Stays 0.0 when run fails or when the response lacks either aggregation.
	 */
	private double          totalDuration;
	/**
	 * Set only by a failed run. It is never cleared.
	 */
	private Exception       exception;
	private String          providerId;
	private String          startDate;
	private String          endDate;


	public TotalDurationCommand( String providerId, String startDate, String endDate )
	{
		this.providerId = providerId;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public double getTotalDuration( )
	{
		return totalDuration;
	}

	public Exception getException( )
	{
		return exception;
	}

	@Override
	public boolean run( ElasticSearchConnection esConnection )
	{
		try
		{
			SearchRequestBuilder searchRequest = createSearchRequest( esConnection );
			QueryBuilder filter = createFilter( );

			SumAggregationBuilder sumAggregation = AggregationBuilders.sum( "totalDuration" );
			sumAggregation.field( "/PACKAGE/TITLE/durationSec" );

			// The restriction sits in a filter aggregation, not in the query. The search itself
			// therefore matches the whole index, and only the sum sees the filtered documents.
			FilterAggregationBuilder filterAggregation = AggregationBuilders.filter( "filter", filter );
			filterAggregation.subAggregation( sumAggregation );
			searchRequest.addAggregation( filterAggregation );

			SearchResponse resp = searchRequest.execute().actionGet( esConnection.getReadTimeoutMs() );

			// The names looked up here must match those given to the builders above: "filter" and
			// "totalDuration".
			Filter rootAgg = resp.getAggregations().get( "filter" );
			if ( rootAgg != null )
			{
				Sum sumAgg = rootAgg.getAggregations().get( "totalDuration" );
				if ( sumAgg != null )
				{
					totalDuration = sumAgg.getValue();
				}
			}

			// A missing aggregation still counts as success, with the total left unchanged.
			return true;
		}
		catch ( Exception ex )
		{
			// Any exception is stored and reported by returning false. This includes an
			// unparseable date from createFilter.
			exception = ex;
			return false;
		}
	}

	private SearchRequestBuilder createSearchRequest( ElasticSearchConnection esConnection )
	{
		String indexName = ElasticSearchUtil.getElasticSearchIndexName( ElasticSearchIndexType.MASTER );
		TransportClient esClient = esConnection.getTransportClient();
		SearchRequestBuilder searchRequest = esClient.prepareSearch( indexName );
		// Only the aggregations come back, with no document bodies and no hits.
		searchRequest.setFetchSource( false );
		searchRequest.setSize( 0 );
		return searchRequest;
	}

	private QueryBuilder createFilter( ) throws ParseException
	{
		// Titles without a durationSec value are excluded before summing.
		BoolQueryBuilder filter = QueryBuilders.boolQuery().must( QueryBuilders.existsQuery( "/PACKAGE/TITLE/durationSec" ) );

		if ( providerId != null )
		{
			// The provider id is trimmed and lower-cased before the exact term match; for example,
			// " Ab1 " becomes "ab1". Matching therefore only works if the indexed identifier is
			// stored in lower case.
			filter.must( QueryBuilders.termQuery( "/PACKAGE/Fields/ProviderInfo/Identifier/Id", providerId.trim().toLowerCase() ) );
		}

		if ( startDate != null )
		{
			// Both date bounds are inclusive, and each bound is applied only when it is given.
			filter.must( PredicateBuilderDate.createGreaterThanEqualFilter( "createDate", DateUtil.convertDate( startDate.trim() ) ) );
		}

		if ( endDate != null )
		{
			filter.must( PredicateBuilderDate.createLessThanEqualFilter( "createDate", DateUtil.convertDate( endDate.trim() ) ) );
		}

		return filter;		
	}

}
