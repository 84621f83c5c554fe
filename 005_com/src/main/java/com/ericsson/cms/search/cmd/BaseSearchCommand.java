package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.SortHandler;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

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
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortOrder;

/**
 * Common functionalities that search command has to support.
 */
public abstract class BaseSearchCommand implements ElasticSearchConnection.Command {
    protected static Logger logger = new TitleWoContextLogger(Logger.getLogger(BaseSearchCommand.class));

    protected String indexName;
    protected SearchParameters params;

    private TitleSearchResult searchResult;
    /**
     * Filled only by searchIds; stays null after a full search.
     */
    protected List<Long> searchResultIds;

    private Exception exception;

    public BaseSearchCommand(SearchParameters params) {
        // Both a null parameter set and an index type without an index name fail construction, so
        // every command holds a usable index name.
        if(params == null) {
            throw new IllegalArgumentException("SearchParametsrs is null");
        }
        this.params = params;

        this.indexName = ElasticSearchUtil.getElasticSearchIndexName(params.getTitleIndexType());

        if (this.indexName == null) {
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

    /**
     * Creates initialized SearchRequestBuilder using parameters given during
     * construction phase and initial ElasticSearch query.
     * @param esConnection connected ElasticSearch client.
     * @return prepared SearchRequestBuilder to aid building ElasticSearch query,
     * like applying post filters for example.
     */
    protected SearchRequestBuilder createSearchRequest(ElasticSearchConnection esConnection) {

        TransportClient esClient = esConnection.getTransportClient();

        SearchRequestBuilder bld = esClient.prepareSearch(indexName);

        // Limits the returned source to the requested field keys; subclasses may override this
        // afterwards.
        bld.setFetchSource(getIncludeFields(), null);

        if(params.getSortField() != null) {
            SortBuilder<?> sort = SortHandler.getSortBuilder(params);
            sort.order(params.isAscSortOrder() ? SortOrder.ASC : SortOrder.DESC);
            // Lets sorting on a field missing from the index mapping proceed, treating it as a
            // keyword, instead of failing the search.
            if (sort instanceof FieldSortBuilder) {
                ((FieldSortBuilder) sort).unmappedType("keyword");
            }
            bld.addSort(sort);
        }
        // A page size of zero or less sends no from or size, so the server default applies.
        if (params.getPageSize() > 0) {
            bld.setFrom(params.getPageFrom());
            bld.setSize(params.getPageSize());
        }
        return bld;
    }

    /**
     * Use the fields specified in the search parameters to limit the source
     * fields returned with the search results.
     * @return array containing the field keys to include.
     */
    private String[] getIncludeFields() {

        // A set drops duplicate field keys; null fields give an empty array.
        Set<String> fieldSet = new HashSet<>();
        if (params.getFields() != null) {
            params.getFields().forEach(f -> fieldSet.add(f.getKey()));
        }
        return fieldSet.stream().toArray(String[]::new);
    }

    /**
     * Execute built ElasticSearch query.
     *
     * @param esConnection ElasticSearch client.
     * @param searchRequest prepared ElasticSearch request.
     */
    protected void search(ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest) {
        if(searchRequest == null) {
            throw new IllegalArgumentException("SearchRequest is null");
        }

        // Blocks for up to the connection's read timeout in milliseconds and throws if no response
        // arrives in time.
        SearchResponse resp = searchRequest.execute().actionGet(esConnection.getReadTimeoutMs());

        processSearchResult(resp);
    }

    /**
     * Process ElasticSearch search result.
     * @param resp ElasticSearch Query result.
     */
    protected void processSearchResult(SearchResponse resp) {
        TitleSearchResult result = new TitleSearchResult();

        long totalHits = resp.getHits().getTotalHits();
        result.setCount(totalHits);
        // For example pageFrom 20, pageSize 10 and 35 hits gives true, since 35 exceeds 30; with
        // 30 hits it gives false. Without a page size the page is the server's default window.
        long pageEnd = params.getPageSize() > 0 ? params.getPageFrom() + params.getPageSize()
                : resp.getHits().getHits().length;
        result.setHasMoreResults(totalHits > pageEnd);

        // Only the hits of the requested page become rows, while the count covers all pages.
        for(SearchHit hit : resp.getHits().getHits()) {
            TitleSearchResult.SearchRow row = ElasticSearchUtil.createSearchRow(params.getFields(), hit);
            result.addRow(row);
        }

        this.searchResult = result;
    }

    /**
     * Execute ElasticSearch query, but return result ids only.
     * The hit ids are parsed as long title ids.
     *
     * @param esConnection ElasticSearch client.
     * @param searchRequest prepared SearchRequest.
     */
    protected void searchIds(ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest) {
        if(searchRequest == null) {
            throw new IllegalArgumentException("SearchRequest is null");
        }

        SearchResponse resp = searchRequest.execute().actionGet(esConnection.getReadTimeoutMs());

        searchResultIds = new ArrayList<>();

        // Only the current page of hits is collected, in response order.
        for(SearchHit hit: resp.getHits().getHits()) {
            // Hit ids must be numeric; a non-numeric id throws NumberFormatException, which the
            // run methods here store as the command's exception.
            long titleId = Long.parseLong(hit.getId());
            searchResultIds.add(titleId);
        }
    }

    /**
     * If there are partner ids specified in the Advanced search parameters,
     * apply a terms filter on them onto the root filter.
     *
     * @param rootFilter initialized root filter.
     * @param partnerIds the ids as specified in the search parameters.
     * @return new root filter with applied partner ids restrictions.
     */
    protected QueryBuilder addPartnerIdFilter(QueryBuilder rootFilter, long[] partnerIds) {
        // Null or empty partner ids return the root filter unchanged, which may be null.
        if (partnerIds == null || partnerIds.length == 0) {
            return rootFilter;
        }

        QueryBuilder partnerFilter = QueryBuilders.termsQuery("partnerId", partnerIds);
        if (rootFilter == null) {
            return partnerFilter;
        }

        // An existing bool query is extended in place, so the caller's builder gains the partner
        // clause too.
        if (rootFilter instanceof BoolQueryBuilder) {
            ((BoolQueryBuilder) rootFilter).must(partnerFilter);
            return rootFilter;
        }
        // Other queries are wrapped so that both must match.
        return QueryBuilders.boolQuery().must(rootFilter).must(partnerFilter);
    }
}
