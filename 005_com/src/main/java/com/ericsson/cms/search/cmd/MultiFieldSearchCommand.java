/*
 * Runs a multi-match search of one string across the field names listed in the search parameters.
 * The request comes from createSearchRequest and is executed by search. Any exception is stored
 * with setException and run returns false instead of throwing.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.MultiMatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.util.CollectionUtils;

/**
 * Multi field search command. It applies a multi match query
 * on the search field names of the parameters to find the searchString.
 */
public class MultiFieldSearchCommand extends BaseSearchCommand
{
	private String searchString;
	
	public MultiFieldSearchCommand(String searchString, SearchParameters params)
	{
		super(params);
		this.searchString = searchString;
	}
	
	@Override
	public boolean run(ElasticSearchConnection esConnection)
	{
		try
		{
			SearchRequestBuilder searchRequest = createSearchRequest(esConnection);

			// With no field names the match is skipped and the request runs without this filter.
			if (!CollectionUtils.isEmpty(params.getSearchFieldNames()))
			{
				MultiMatchQueryBuilder multiMatchQueryBuilder = QueryBuilders.multiMatchQuery(searchString, params.getSearchFieldNames()
						.toArray(new String[params.getSearchFieldNames().size()]));
				// Set as a post filter, so it narrows the returned hits after aggregations are
				// computed.
				searchRequest.setPostFilter(multiMatchQueryBuilder);
			}

			search(esConnection, searchRequest);
			return true;
		}
		catch (Exception ex)
		{
			setException(ex);
		}

		return false;
	}
	
}
