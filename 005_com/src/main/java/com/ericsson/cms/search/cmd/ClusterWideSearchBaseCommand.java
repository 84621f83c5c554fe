/*
 * Base for commands that run one multi_match query for a single value over a set of fields and
 * hand the response to a subclass. run builds the request, executes it within the connection's
 * read timeout and calls processSearchResult, which stores the subclass's result through
 * setSearchResult. Any exception from these steps is kept for getException and makes run return
 * false instead of propagating.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.QueryBuilders;

public abstract class ClusterWideSearchBaseCommand implements ElasticSearchConnection.Command {
    //--------------------------------------------------------------------------
    //  Fields
    //--------------------------------------------------------------------------

    protected static Logger logger = new TitleWoContextLogger(Logger.getLogger(ClusterWideSearchBaseCommand.class));
    private TitleSearchResult searchResult;
    private List<Long> searchResultIds;
    private Exception exception;
    private Set<String> searchFields;
    private String searchValue;

    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------

    /**
     * Initialize fields to search and value to search
     * @param fields fields in ElasticSearch for search
     * @param value value to search
     */
    public ClusterWideSearchBaseCommand(Set<String> fields, String value) {
        // Both checks reject the command at construction, so run can rely on at least one field
        // and a non-empty value.
        if(fields == null || fields.size() == 0) {
            throw new IllegalArgumentException("Fields is null or empty");
        }

        if(value == null || value.isEmpty()) {
            throw new IllegalArgumentException("value is null or empty");
        }

        this.searchFields = fields;
        this.searchValue = value;
    }

    //--------------------------------------------------------------------------
    //  Getters / setters
    //--------------------------------------------------------------------------

    /**
     * Returns title search result.
     *
     * @return title search result
     */
    public TitleSearchResult getSearchResult() {
        return searchResult;
    }

    /**
     * Set title search result.
     *
     * @param result title search result object
     */
    public void setSearchResult(TitleSearchResult result) {
        searchResult = result;
    }

    /**
     * Return title idetified by search.
     *
     * @return  titles id list
     */
    public List<Long> getSearchResultIds() {
        return searchResultIds;
    }

    /**
     * Get exception that happened during search operation if any
     *
     * @return exception occurred during search or null of no exception
     */
    public Exception getException() {
        // Stays null after a successful run; run sets it when building, executing or processing
        // the search throws.
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    //--------------------------------------------------------------------------
    //  Overrides / implementations
    //--------------------------------------------------------------------------

    protected SearchRequestBuilder createSearchRequest(ElasticSearchConnection esConnection) {
        // prepareSearch with no index names searches every index in the cluster.
        TransportClient esClient = esConnection.getTransportClient();
        SearchRequestBuilder bld = esClient.prepareSearch();
        Object[] searchFieldsArray = searchFields.toArray();
        // toArray gives an Object[]; copyOf with String[].class turns it into the String[] that
        // multiMatchQuery takes. Field order follows the set's iteration order.
        String[] serchFieldsStringArray = Arrays.copyOf(searchFieldsArray, searchFieldsArray.length, String[].class);
        // multi_match tests the value against each listed field. For example, value "news" over
        // {title, summary} matches a document that contains it in either field.
        bld.setQuery(QueryBuilders.multiMatchQuery(searchValue, serchFieldsStringArray));
        return bld;
    }

    /**
     * Rejects a null builder, for instance from an overridden createSearchRequest, with a clear
     * message; run catches that exception like any other.
     */
    protected void search(ElasticSearchConnection esConnection, SearchRequestBuilder searchRequest) {
        if(searchRequest == null) {
            throw new IllegalArgumentException("SearchRequest is null");
        }
        SearchResponse resp = searchRequest.execute().actionGet(esConnection.getReadTimeoutMs());
        processSearchResult(resp);
    }

    /**
     * This method is package-private and abstract, so every subclass must be in this package to
     * implement it.
     */
    abstract void processSearchResult(SearchResponse resp);

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            search(esConnection, searchRequest);
            return true;
        } catch (Exception ex) {
            setException(ex);
        }
        return false;
    }
}
