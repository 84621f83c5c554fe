/*
 * Base for search commands against one title index, whose name the constructor resolves from the
 * parameters' title index type; a null parameter set or an unresolvable name fails at
 * construction. Subclasses build a request with createSearchRequest, which applies source
 * filtering, an optional sort and optional paging from the same parameters. They then pass it
 * either to search, which stores a TitleSearchResult of rows, or to searchIds, which stores only
 * the numeric hit ids. Results and any exception given to setException stay on the instance and
 * are read back through the getters once the command has run.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

public abstract class BaseSearchCommand implements ElasticSearchConnection.Command {
	protected static Logger logger = Logger.getLogger(BaseSearchCommand.class);

	protected String indexName;
	protected SearchParameters params;
	/**
	 * Set only by processSearchResult and null until a search has run.
	 */
	private TitleSearchResult searchResult;
	/**
	 * Set only by searchIds; each call replaces the previous list.
	 */
	protected List<Long> searchResultIds;
	private Exception exception;
		
	public BaseSearchCommand(SearchParameters params) {
		if (params == null)
			throw new IllegalArgumentException("SearchParametsrs is null");
		this.params = params;
		// A null name is rejected below, so a constructed command always holds an index name.
		this.indexName = ElasticSearchUtil.getElasticSearchIndexName(params.getTitleIndexType());
		if (indexName == null) {
			String message = "Could not determine ElasticSearch title index name";
			throw new IllegalArgumentException(message);
		}
	}

	public TitleSearchResult getSearchResult() {
		return searchResult;
	}

	public List<Long> getSearchResultIds() {
		return searchResultIds;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	protected SearchRequestBuilder createSearchRequest(ElasticSearchConnection esConnection) {
		TransportClient esClient = esConnection.getTransportClient();
		SearchRequestBuilder bld = esClient.prepareSearch(indexName);
		// Only the keys of the requested fields are returned from the document source; no exclude
		// list is set.
		bld.setFetchSource(getIncludeFields(), null);
		if (params.getSortField() != null) {
			FieldSortBuilder sort = SortBuilders.fieldSort(params.getSortField());
			sort.order(params.isAscSortOrder() ? SortOrder.ASC : SortOrder.DESC);
			// Giving an unmapped type lets the sort run on an index where the field has no mapping
			// instead of failing the request.
			sort.unmappedType("keyword");
			bld.addSort(sort);
		}
		// A page size of zero or less sets neither from nor size, so the cluster's default page
		// size applies.
		if (params.getPageSize() > 0) {
			bld.setFrom(params.getPageFrom());
			bld.setSize(params.getPageSize());
		}
		return bld;
	}
	
	private String[] getIncludeFields() {
		// The set drops duplicate field keys, so a field listed twice is requested once; the array
		// order is not kept.
		Set<String> fieldSet = new HashSet<String>();
		if (params.getFields() != null)
			params.getFields().forEach(f -> fieldSet.add(f.getKey()));
		return fieldSet.stream().toArray(String[]::new);
	}
	
	protected void search(ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest) {
		if (searchRequest == null)
			throw new IllegalArgumentException("SearchRequest is null");
		// Blocks for at most the connection's read timeout; a timeout or a failed search
		// propagates as an exception and leaves searchResult unchanged.
		SearchResponse resp = searchRequest.execute().actionGet(esConnection.getReadTimeoutMs());
		processSearchResult(resp);
	}
	
	protected void processSearchResult(SearchResponse resp) {
		TitleSearchResult result = new TitleSearchResult();
		long totalHits = resp.getHits().getTotalHits();
		result.setCount(totalHits);
		// Example: from 20 and size 10 give pageEnd 30, so 45 total hits report more results.
		// Without paging, pageEnd is the number of hits actually returned.
		long pageEnd = params.getPageSize() > 0 ? params.getPageFrom() + params.getPageSize()
				: resp.getHits().getHits().length;
		result.setHasMoreResults(totalHits > pageEnd);
		for (SearchHit hit : resp.getHits().getHits()) {
			// One row per hit, built from the requested fields and added in response order.
			TitleSearchResult.SearchRow row = ElasticSearchUtil.createSearchRow(params.getFields(), hit);
			result.addRow(row);
		}
		searchResult = result;
	}
	
	protected void searchIds(ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest) {
		if (searchRequest == null)
			throw new IllegalArgumentException("SearchRequest is null");
		SearchResponse resp = searchRequest.execute().actionGet(esConnection.getReadTimeoutMs());
		searchResultIds = new ArrayList<Long>();
		for (SearchHit hit : resp.getHits().getHits()) {
			// Document ids must be decimal numbers; a non-numeric id throws NumberFormatException
			// and leaves the list only partly filled.
			long titleId = Long.parseLong(hit.getId());
			searchResultIds.add(titleId);
		}
	}
	
	/**
	 * Null or empty partner ids return the root unchanged, and a null root returns only the
	 * partnerId terms filter. A bool root gets the filter as an extra must clause. Any other root
	 * is wrapped, together with the filter, in a new bool query that requires both.
	 */
	protected QueryBuilder addPartnerIdFilter(QueryBuilder rootFilter, long[] partnerIds) {
		if (partnerIds == null || partnerIds.length == 0)
			return rootFilter;
		QueryBuilder partnerFilter = QueryBuilders.termsQuery("partnerId", partnerIds);
		if (rootFilter == null)
			return partnerFilter;
		if (rootFilter instanceof BoolQueryBuilder) {
			((BoolQueryBuilder) rootFilter).must(partnerFilter);
			return rootFilter;
		}
		return QueryBuilders.boolQuery().must(rootFilter).must(partnerFilter);
	}
}
