/* Stand-in for the Azure Video Indexer client's search result (see AzureVideoIndexerClient). */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

public class VideoSearchResult {

    private final List<VideoSearchResultItem> results;
    private final NextPage nextPage;

    public VideoSearchResult(List<VideoSearchResultItem> results, NextPage nextPage) {
        this.results = results;
        this.nextPage = nextPage;
    }

    public List<VideoSearchResultItem> getResults() {
        return results;
    }

    public NextPage getNextPage() {
        return nextPage;
    }

    /** Where the next page starts, and whether there is one. */
    public static class NextPage {

        private final int skip;
        private final boolean done;

        public NextPage(int skip, boolean done) {
            this.skip = skip;
            this.done = done;
        }

        public int getSkip() {
            return skip;
        }

        public boolean isDone() {
            return done;
        }
    }
}
