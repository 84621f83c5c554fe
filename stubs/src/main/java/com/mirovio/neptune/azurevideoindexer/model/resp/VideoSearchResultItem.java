/* Stand-in for the Azure Video Indexer client's found video (see AzureVideoIndexerClient). */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

public class VideoSearchResultItem {

    private final String externalId;
    private final List<VideoSearchMatch> searchMatches;

    public VideoSearchResultItem(String externalId, List<VideoSearchMatch> searchMatches) {
        this.externalId = externalId;
        this.searchMatches = searchMatches;
    }

    /** The id the video was indexed under: the title id. */
    public String getExternalId() {
        return externalId;
    }

    public List<VideoSearchMatch> getSearchMatches() {
        return searchMatches;
    }
}
