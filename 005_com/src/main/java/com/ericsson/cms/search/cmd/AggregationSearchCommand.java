package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.elasticsearch.search.aggregations.Aggregations;

/**
 * Base class for ElasticSearch aggregation search.
 * <p>
 * The class executes a request with aggregation filtering and return the
 * aggregate result.
 * </p>
 * <p>
 * To implement a new aggregation, all what's needed is to derive from this
 * class, specify what kind of aggregation is needed and process the result.
 * </p>
 */
public abstract class AggregationSearchCommand extends AdvancedSearchCommand {

    /**
     * Set only on the full search path; when fetchIdsOnly is true processSearchResult is not
     * called and this stays null.
     */
    private Aggregations aggregationsResult;

    public AggregationSearchCommand(ExpNode rootNode, SearchParameters params) {
        super(rootNode, params);
    }

    @Override
    protected void processSearchResult(SearchResponse resp) {
        super.processSearchResult(resp);
        this.aggregationsResult = resp.getAggregations();
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            addAdvancedSearchFilter(searchRequest);
            // The aggregation is added after the filter is in place; a null builder leaves a plain
            // search.
            AbstractAggregationBuilder<?> aggregation = getAggregationBuilder();
            if (aggregation != null) {
                searchRequest.addAggregation(aggregation);
            }
            search(esConnection, searchRequest);
            return true;
        } catch (Exception ex) {
            setException(ex);
            return false;
        }
    }

    @Override
    protected void addAdvancedSearchFilter(SearchRequestBuilder searchRequest) {
        if (fetchIdsOnly) {
            searchRequest.setFetchSource(false);
        }
        // Only the expression tree and partner ids shape the query here; the site id, site status
        // and site index branch of the parent are not used.
        QueryBuilder rootFilter = null;

        if (rootNode != null) {
            AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(
                    params.getTitleIndexType());
            rootFilter = query.build(rootNode);
        }

        QueryBuilder filter = addPartnerIdFilter(rootFilter, params.getPartnerIds());

        logger.debug("Advanced search filter: " + filter);
        if (filter != null) {
            // Set as the main query rather than a post filter, because aggregations are computed
            // from the query and a post filter would not narrow them.
            BoolQueryBuilder query = QueryBuilders.boolQuery().must(QueryBuilders.matchAllQuery()).must(filter);
            searchRequest.setQuery(query);
        }
    }

    protected Aggregations getAggregationResult() {
        return this.aggregationsResult;
    }

    /**
     * Derived classes need to override this method and specify the aggregation
     * needed.
     *
     * @return the aggregation wanted, like a term aggregation, for example.
     */
    public abstract AbstractAggregationBuilder<?> getAggregationBuilder();
}
