/* Stand-in for the Azure Video Indexer client's search request (see AzureVideoIndexerClient). */
package com.mirovio.neptune.azurevideoindexer.model.req;

import java.util.List;

public class SearchVideosReqParam {

    private List<String> partition;
    private List<String> textScope;
    private List<String> query;
    private int pageSize;
    private int skip;

    public List<String> getPartition() {
        return partition;
    }

    public void setPartition(List<String> partition) {
        this.partition = partition;
    }

    public List<String> getTextScope() {
        return textScope;
    }

    public void setTextScope(List<String> textScope) {
        this.textScope = textScope;
    }

    public List<String> getQuery() {
        return query;
    }

    public void setQuery(List<String> query) {
        this.query = query;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }
}
