package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.QueryBuilder;

/**
 * Search by using Advanced Search query.
 * <p>The result could be returned as search results, or titles ids only,
 * depending on the configuration done.</p>
 */
public class AdvancedSearchCommand extends BaseSearchCommand {
    protected ExpNode rootNode;
    /**
     * When true, hits carry no source and only their ids are collected into getSearchResultIds;
     * getSearchResult then stays null.
     */
    protected boolean fetchIdsOnly = false;

    /**
     * Create new advanced search command given the search expression and search
     * parameters.
     * @param rootNode the search expression root. It is usually provided by the
     * search expression parser.
     * @param params search parameters. The rules specified by these parameters
     * will decide search result size, sorting and title type to search in.
     */
    public AdvancedSearchCommand(ExpNode rootNode, SearchParameters params) {
        super(params);
        this.rootNode = rootNode;
    }

    /**
     * Specify to return only title ids or the search result in
     * TitleSearchResult instance.
     * @param fetchIds true - returns only titles ids. Param 'getSearchResultIds'
     * will contain the search result. false - the search results will be
     * returned as TitleSearchResult
     */
    public void setFetchIdsOnly(boolean fetchIds) {
        this.fetchIdsOnly = fetchIds;
    }

    protected boolean isFetchIdsOnly() {
        return fetchIdsOnly;
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        // Any failure, including building the query or a timeout, is stored through setException
        // and reported as false rather than thrown.
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            addAdvancedSearchFilter(searchRequest);

            search(esConnection, searchRequest);
            return true;
        }
        catch(Exception ex) {
            setException(ex);
            return false;
        }
    }

    /**
     * Construct proper ElasticSearch query by providing ElasticSearch client and
     * setting up the search parameters.
     * @param searchRequest ElasticSearch search request builder.
     */
    protected void addAdvancedSearchFilter(SearchRequestBuilder searchRequest) {
        // Must run after createSearchRequest, because it overrides the source includes set there.
        if(fetchIdsOnly) {
            searchRequest.setFetchSource(false);
        }
        QueryBuilder rootFilter = null;
        AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(params.getTitleIndexType());

        // A positive site id narrows the query to that site and its status; zero or a negative id
        // ignores both.
        if(rootNode != null) {
            if (params.getSiteId() > 0) {
                rootFilter = query.build(rootNode, params.getSiteId(), params.getSiteStatus());
            } else {
                rootFilter = query.build(rootNode);
            }
        } else if (params.getTitleIndexType() == ElasticSearchIndexType.SITE) {
            if (params.getSiteId() > 0) {
                rootFilter = query.buildSiteContentSearch(params.getSiteId(), params.getSiteStatus());
            } else {
                rootFilter = query.buildSiteContentSearch();
            }
        }

        QueryBuilder filter = addPartnerIdFilter(rootFilter, params.getPartnerIds());

        logger.debug("Advanced search filter: " + filter);
        if(filter != null) {
            // As a post filter it restricts the returned hits but not any aggregations on the
            // request.
            searchRequest.setPostFilter(filter);
        }
    }

    @Override
    protected void search(ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest) {

        if(fetchIdsOnly) {
            super.searchIds(esConnection, searchRequest);
        } else {
            super.search(esConnection, searchRequest);
        }
    }
}
