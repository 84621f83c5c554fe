package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.QueryBuilder;

/**
 * This ES command handles execution of the search with ES filter retrieved from the advanced search expression.
 * Set boolean fetchIdsOnly to true if only ID of title is needed, otherwise we only want the stored fields.
 */
public class AdvancedSearchCommand extends BaseSearchCommand {

    protected ExpNode rootNode;
    protected boolean fetchIdsOnly = false;

    public AdvancedSearchCommand(ExpNode rootNode, SearchParameters params) {
        super(params);
        this.rootNode = rootNode;
    }

    public void setFetchIdsOnly(boolean b) {
        this.fetchIdsOnly = b;
    }

    protected boolean isFetchIdsOnly() {
        return fetchIdsOnly;
    }

    @Override
    public boolean run(final ElasticSearchConnection esConnection) {
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            addAdvancedSearchFilter(searchRequest);
            // Any exception is kept on the command and reported as false instead of being thrown.
            search(esConnection, searchRequest);
            return true;
        } catch (Exception ex) {
            setException(ex);
        }
        return false;
    }

    protected void addAdvancedSearchFilter(SearchRequestBuilder searchRequest) {
        // only fetch the IDs, not the source
        if (fetchIdsOnly) {
            searchRequest.setFetchSource(false);
        }

        QueryBuilder rootFilter = null;
        if (rootNode != null) {
            AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(params.getTitleIndexType());
            rootFilter = query.build(rootNode);
        }

        // add the partner ID filter to the search filter
        QueryBuilder filter = addPartnerIdFilter(rootFilter, params.getPartnerIds());
        logger.debug("Advanced search filter: " + filter);
        if (filter != null) {
            // Applied as a post filter, so it narrows the hits but not aggregations computed over
            // the query.
            searchRequest.setPostFilter(filter);
        }
    }

    @Override
    protected void search(final ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest) {
        // Chooses the id-only result handling to match the fetch setting above.
        if (fetchIdsOnly) {
            super.searchIds(esConnection, searchRequest);
        } else {
            super.search(esConnection, searchRequest);
        }
    }
}
