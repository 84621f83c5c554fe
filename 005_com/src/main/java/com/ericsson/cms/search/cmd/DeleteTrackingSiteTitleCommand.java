/*
 * Removes one tracking site's status entry from a title's document in the site index. run reads
 * the document, drops the key that createSiteStatusKey builds for the site id, and writes the
 * remaining source back. That write is conditioned on the primary term and sequence number from
 * the read. If the document changed in between, the write is rejected, the exception is logged and
 * run returns false; otherwise run returns true.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

public class DeleteTrackingSiteTitleCommand extends BaseTitleCommand {
    //--------------------------------------------------------------------------
    //  Fields
    //--------------------------------------------------------------------------
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteTrackingSiteTitleCommand.class));
    /**
     * Set by the two-argument constructor or by setTitleId; run needs it set first.
     */
    private String strTitleId;
    private final int siteId;

    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------

    public DeleteTrackingSiteTitleCommand(int trackingSiteId) {
        super(ElasticSearchIndexType.SITE);
        this.siteId = trackingSiteId;
    }

    public DeleteTrackingSiteTitleCommand(long titleId, int trackingSiteId) {
        this(trackingSiteId);
        this.strTitleId = String.valueOf(titleId);
    }

    //--------------------------------------------------------------------------
    //  Setters
    //--------------------------------------------------------------------------

    public void setTitleId(long titleId) {
        // Lets one instance be pointed at different titles of the same site.
        this.strTitleId = String.valueOf(titleId);
    }

    //--------------------------------------------------------------------------
    //  Overrides / implementations
    //--------------------------------------------------------------------------

    /**
     * Run tracking site title delete command with a given ElasticSearch connection.
     *
     * @param esConnection ElasticSearch connection
     * @return true if successful, otherwise false
     */
    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient client = esConnection.getTransportClient();
        try {
            //Get the site title document.
            GetRequestBuilder request = client.prepareGet(indexName, typeName, strTitleId);
            GetResponse response = request.execute().actionGet(esConnection.getReadTimeoutMs());

            // Holds the whole source, so the later write keeps every other field.
            Map<String, Object> source = response.getSourceAsMap();
            String key = ElasticSearchUtil.createSiteStatusKey(siteId);
            // The document is missing or already without this site's status, so nothing is written
            // and the call counts as success.
            if (source == null || source.containsKey(key) == false) {
                return true;
            }

            //Remove the current status
            source.remove(key);
            // Indexing replaces the whole document, which is why the full source minus the key is
            // sent rather than a partial update.
            IndexRequestBuilder saveRequest = client.prepareIndex(indexName, typeName, strTitleId);
            saveRequest.setSource(source);
            // Without these two conditions, a change made between the get and this write would be
            // silently overwritten.
            saveRequest.setIfPrimaryTerm(response.getPrimaryTerm());
            saveRequest.setIfSeqNo(response.getSeqNo());
            saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());

            return true;
        }
        catch (Exception ex) {
            logger.error("Could not delete tracking site title " + strTitleId, ex);
        }
        return false;
    }
}
