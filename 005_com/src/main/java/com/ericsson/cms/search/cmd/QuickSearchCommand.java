package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;

/**
 * Quick search command will compile a query in two parts.
 * If a quick search string was specified it will put it
 * inside a post filter boolean AND predicate.
 * The second predicate in this AND combination will
 * be put according to the following rules :
 * 1. If partner IDs exist in search parameters type the filter
 * will be a terms type with the partner IDs listed.
 * 2. If search filter exists it will be part of the AND filter.
 * 3. If no search filter was specified there will be no second filter.
 */
public class QuickSearchCommand extends BaseSearchCommand
{
	private String searchString;
	/**
	 * May be null. The two-argument constructor passes null.
	 */
	protected ExpNode rootNode;
	
	public QuickSearchCommand(String searchString, SearchParameters params)
	{
		this(searchString, params, null);
	}
	
	public QuickSearchCommand(String searchString, SearchParameters params, ExpNode rootNode)
	{
		super(params);
		this.searchString = searchString;
		this.rootNode = rootNode;
	}
	
	@Override
	public boolean run(ElasticSearchConnection esConnection) 
	{
		try
		{
			QueryBuilder queryFilter = null;
			// A null, empty or whitespace-only string adds no text predicate. A query string
			// without a field prefix searches quickSearch.
			if (searchString != null && searchString.trim().length() > 0) 
			{
				QueryStringQueryBuilder query = QueryBuilders.queryStringQuery(searchString);
				query.defaultField("quickSearch");
				    
				queryFilter = QueryBuilders.boolQuery().must(query);
			}
			
			QueryBuilder partnerFilter = null;
			if (params.getPartnerIds() != null) {
				// terms filter of partner IDs
				partnerFilter = QueryBuilders.termsQuery("partnerId", params.getPartnerIds());
			}

			SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
			// Local site search needs both the SITE index type and a non-zero site id. Site id 0
			// falls through to the global search, even for SITE.
			if (params.getTitleIndexType() == ElasticSearchIndexType.SITE && params.getSiteId() != 0) {
				runLocalSiteContentSearch(searchRequest, queryFilter, partnerFilter);
			}
			else {
				// global content search
				runGlobalContentSearch(searchRequest, queryFilter, partnerFilter);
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
	
	/**
	 * Run search on local site content. The site status predicate is combined with the quick search string
	 * and partner predicates, so that search applies only to titles that have a status for the site.
	 * If title site status was specified in search parameters, it gets applied as well.
	 * @param searchRequest
	 * @param queryFilter Quick search string filter predicate
	 * @param partnerFilter partnerId predicate
	 */
	private void runLocalSiteContentSearch(SearchRequestBuilder searchRequest, QueryBuilder queryFilter, QueryBuilder partnerFilter) 
	{
		// statuses as saved in ElasticSearch need to be lowercase
        String siteStatusKey = ElasticSearchUtil.createSiteStatusKey(params.getSiteId());
		// With no status requested, any title that has the site status field matches. A requested
		// status is lowercased to match stored values, so "Completed" becomes "completed".
		QueryBuilder siteFilter = params.getSiteStatus() == null ? QueryBuilders.existsQuery(siteStatusKey) : QueryBuilders.termQuery(siteStatusKey, params.getSiteStatus().toLowerCase());

		BoolQueryBuilder andFilter = QueryBuilders.boolQuery().must(siteFilter);
		if (queryFilter != null)
			andFilter.must(queryFilter);
		if (params.getPartnerIds() != null) {
			// partnerFilter is non-null exactly when partner ids are, because run builds it under
			// the same check.
			andFilter.must(partnerFilter);
		}
		searchRequest.setPostFilter(andFilter);	
	}

	/**
	 * Run global search (browse mode, user is viewing content not associated with local site).
	 * 
	 * @param searchRequest
	 * @param queryFilter Quick search string filter predicate
	 * @param partnerFilter partnerId predicate
	 */
	private void runGlobalContentSearch(SearchRequestBuilder searchRequest, QueryBuilder queryFilter, QueryBuilder partnerFilter) {
		if (params.getPartnerIds() != null) {
			// AND filter of partnerIds and query string if any are present
			BoolQueryBuilder andFilter = QueryBuilders.boolQuery().must(partnerFilter);	
			if (queryFilter != null)
				andFilter.must(queryFilter);
			// Criteria from rootNode or the site content restriction are added only in global
			// mode.
			addQuickSearchFilter(andFilter);
			searchRequest.setPostFilter(andFilter);
		} else {
			if (queryFilter != null) {
				BoolQueryBuilder andFilter = QueryBuilders.boolQuery().must(queryFilter);
				addQuickSearchFilter(andFilter);
				searchRequest.setPostFilter(andFilter);
			} else {
				// With neither partner ids nor a query string, only the rootNode or site content
				// restriction applies.
				BoolQueryBuilder andFilter = QueryBuilders.boolQuery().must(QueryBuilders.matchAllQuery());
				addQuickSearchFilter(andFilter);
				searchRequest.setPostFilter(andFilter);
			}
		}
	}	
	
	/**
	 * Add the advanced search or site content filter to the search parameters predicate.
	 * 
	 * @param andFilter predicate
	 */
	protected void addQuickSearchFilter(BoolQueryBuilder andFilter) {
		AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(params.getTitleIndexType());
		// rootNode takes precedence. The site content restriction is added only when no criteria
		// were given.
		if (rootNode != null){
			QueryBuilder rootFilter = query.build(rootNode);
			andFilter.must(rootFilter);
		}
		else if (params.getTitleIndexType() == ElasticSearchIndexType.SITE) 
		{
			// In case of no criteria and search type set to SITE, restrict the search to site content.
			andFilter.must(query.buildSiteContentSearch());		
		}
	}
}
