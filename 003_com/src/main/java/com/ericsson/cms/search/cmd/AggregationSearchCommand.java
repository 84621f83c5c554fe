/*
 * Abstract search command that applies the advanced-search filter as the query itself and attaches
 * an aggregation supplied by a subclass. run builds the request, applies the filter, adds the
 * aggregation when getAggregationBuilder returns non-null, then searches. Any exception is
 * recorded with setException and run returns false. processSearchResult keeps the response's
 * aggregations next to the normal hit handling, so getAggregationResult returns null until a
 * search completes.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.Aggregations;

/**
 * This ES command performs an aggregation search to retrieve totals for different category.
 * For example, there are 12 titles with "City change" genre. It also handle standard query retrieve the stored fields.
 */
public abstract class AggregationSearchCommand extends AdvancedSearchCommand {

    /**
     * Set only by processSearchResult from the latest response.
     */
    private Aggregations aggregationsResult;

    public AggregationSearchCommand(ExpNode rootNode, SearchParameters params) {
        super(rootNode, params);
    }

    @Override
    protected void processSearchResult(SearchResponse resp) {
        // The superclass handles the hits first, so hit results match a plain advanced search.
        super.processSearchResult(resp);
        this.aggregationsResult = resp.getAggregations();
    }

    @Override
    public boolean run(final ElasticSearchConnection esConnection) {
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);

            // The filter must be in place before the search runs, because it decides which
            // documents the aggregation counts.
            addAdvancedSearchFilter(searchRequest);

            AbstractAggregationBuilder<?> aggregation = getAggregationBuilder();
            if (aggregation != null) {
                searchRequest.addAggregation(aggregation);
            }

            search(esConnection, searchRequest);

            return true;
        } catch (Exception ex) {
            setException(ex);
        }
        return false;
    }

    @Override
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

        QueryBuilder filter = addPartnerIdFilter(rootFilter, params.getPartnerIds());

        logger.debug("Advanced search filter: " + filter);
        if (filter != null) {
            // Putting the filter in the query, not in a post filter, makes it narrow the documents
            // the aggregations count; an ElasticSearch post filter only trims hits after
            // aggregations are computed.
            searchRequest.setQuery(QueryBuilders.boolQuery().must(QueryBuilders.matchAllQuery()).must(filter));
        }
    }

    protected Aggregations getAggregationResult() {
        return aggregationsResult;
    }

    /**
     * Returning null runs the search with no aggregation attached.
     */
    public abstract AbstractAggregationBuilder<?> getAggregationBuilder();

}
