/*
 * Reads one title's document from the site index by id, passes its source map and a single site
 * status change to ElasticSearchSiteTitleBuilder.updateTitle, and writes the returned map back
 * under the same id. The version seen at read time is sent with the write, so the two calls act as
 * one read-modify-write step. A null result from the builder counts as success and nothing is
 * written. Any exception is logged and turned into false. The title id must be set through the
 * two-argument constructor or setTitleId before run is called.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSiteTitleBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

/**
 * Command to update specific site status in Elastic Search.
 */
public class UpdateSiteStatusCommand
        extends BaseTitleCommand {

    private static Logger logger = Logger.getLogger(UpdateSiteStatusCommand.class);

    /**
     * This is the title id as a string, used as the document id for both the get and the index
     * request. It stays null until a constructor or setTitleId sets it.
     */
    private String strTitleId;
    private UpdateSiteStatusInfo siteInfo;


    public UpdateSiteStatusCommand(long titleId, UpdateSiteStatusInfo siteInfo) {
        this(siteInfo);
        strTitleId = String.valueOf(titleId);
    }


    public UpdateSiteStatusCommand(UpdateSiteStatusInfo siteInfo) {
        super(ElasticSearchIndexType.SITE);
        this.siteInfo = siteInfo;
    }


    public void setTitleId(long titleId) {
        strTitleId = String.valueOf(titleId);
    }


    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient client = esConnection.getTransportClient();
        logger.debug("::::::::::::::::::UpdateSiteStatusCommand started"); //$NON-NLS-1$
        try {
            // Get the source from Elastic Search
            GetRequestBuilder request = client.prepareGet(indexName, typeName, strTitleId);
            // The connection's read timeout is passed to actionGet, so a slow get throws and run
            // returns false.
            GetResponse response = request.execute().actionGet(esConnection.getReadTimeoutMs());

            long version = response.getVersion();
            Map<String, Object> oldSource = response.getSourceAsMap();

            // Update the source with JSON tree
            ElasticSearchSiteTitleBuilder titleBuilder = new ElasticSearchSiteTitleBuilder();
            Map<String, Object> newSource = titleBuilder.updateTitle(oldSource, siteInfo);
            if (newSource == null) {
                // Nothing to update
                return true;
            }

            // Re-save the updated source
            IndexRequestBuilder saveRequest = client.prepareIndex(indexName, typeName, strTitleId);
            saveRequest.setSource(newSource);
            // Setting the version from the get makes Elasticsearch reject the write if the
            // document changed after it was read. The conflict surfaces as an exception, and run
            // returns false.
            saveRequest.setVersion(version);
            saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());
            logger.debug("::::::::::::::::::UpdateSiteStatusCommand completed"); //$NON-NLS-1$
            return true;
        } catch (Exception ex) {
            logger.error("Could not update title " + strTitleId, ex); //$NON-NLS-1$
            return false;
        }
    }

}
