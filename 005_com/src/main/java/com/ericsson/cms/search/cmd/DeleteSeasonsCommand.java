/*
 * Deletes the season-index documents of every SEASON asset of one title in a single bulk request.
 * run returns true when the title has no season assets or when every delete succeeded. It returns
 * false, with a log entry, when any item failed or an exception occurred.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.springframework.util.CollectionUtils;

public class DeleteSeasonsCommand extends BaseTitleCommand {
    //--------------------------------------------------------------------------
    //  Fields
    //--------------------------------------------------------------------------
    protected static Logger logger =
        new TitleWoContextLogger(Logger.getLogger(DeleteSeasonsCommand.class));
    private Title title;

    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------

    public DeleteSeasonsCommand(Title title) {
        super(ElasticSearchIndexType.SEASON);
        this.title = title;
    }

    //--------------------------------------------------------------------------
    //  Overrides / implementations
    //--------------------------------------------------------------------------

    /**
     * Run season delete command with a given ElasticSearch connection.
     *
     * @param esConnection ElasticSearch connection
     * @return true if successful, otherwise false
     */
    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            boolean result = false;
            TransportClient client = esConnection.getTransportClient();
            // A null or empty asset list returns true before any request is sent, because there is
            // nothing to delete.
            List<Asset> assets = title.getAssets("SEASON");
            if (CollectionUtils.isEmpty(assets)) {
                return true;
            }
            BulkRequestBuilder bulkRequestBuilder = client.prepareBulk();
            for (Asset asset : assets) {
                // The document id is the asset id as text, with one delete per asset.
                bulkRequestBuilder.add(client.prepareDelete(indexName, typeName, String.valueOf(asset.getId())));
            }

            // Blocks for up to the write timeout; a timeout throws and ends in the catch below.
            BulkResponse bulkResponse = bulkRequestBuilder.execute().actionGet(esConnection.getWriteTimeoutMs());
            // Bulk items succeed or fail independently, so a false result can still leave some
            // seasons deleted; no per-item detail is logged.
            if (!bulkResponse.hasFailures()) {
                result = true;
            } else {
                logger.error("Failed to delete seasons of series title with id = " + title.getId());
            }
            return result;
        } catch (Exception ex) {
            logger.error("Could not delete seasons of series title with id = " + title.getId(), ex);
        }
        return false;
    }

}
