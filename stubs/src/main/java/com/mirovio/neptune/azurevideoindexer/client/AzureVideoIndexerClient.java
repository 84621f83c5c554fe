/* Stand-in for the Azure Video Indexer client: the cloud service is not reachable here, so this
 * client holds no indexed videos and every search ends on its first, empty page. */
package com.mirovio.neptune.azurevideoindexer.client;

import com.mirovio.neptune.azurevideoindexer.model.req.SearchVideosReqParam;
import com.mirovio.neptune.azurevideoindexer.model.resp.VideoSearchResult;

import java.util.ArrayList;

public final class AzureVideoIndexerClient {

    private static final AzureVideoIndexerClient INSTANCE = new AzureVideoIndexerClient();

    private AzureVideoIndexerClient() {
    }

    public static AzureVideoIndexerClient getInstance() {
        return INSTANCE;
    }

    /** Searches the videos of the request's partitions; no video is indexed, so nothing matches. */
    public VideoSearchResult searchVideos(SearchVideosReqParam param) {
        return new VideoSearchResult(new ArrayList<>(), new VideoSearchResult.NextPage(param.getSkip(), true));
    }
}
