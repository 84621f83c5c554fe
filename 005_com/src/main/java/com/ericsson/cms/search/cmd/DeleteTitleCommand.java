/*
 * Deletes one document, by title id, from the index of the given title type, waiting up to the
 * connection's write timeout. The response is not inspected, so run returns true whenever the call
 * completes without an exception. Any exception is logged and gives false.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;
import org.elasticsearch.action.delete.DeleteRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

public class DeleteTitleCommand extends BaseTitleCommand {
    //--------------------------------------------------------------------------
    //  Fields
    //--------------------------------------------------------------------------
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteTitleCommand.class));
    private String strTitleId;

    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------

    public DeleteTitleCommand(ElasticSearchIndexType titleType, long titleId) {
        super(titleType);
        // The id is converted to text once here, because document ids are strings.
        strTitleId = String.valueOf(titleId);
    }

    //--------------------------------------------------------------------------
    //  Overrides / implementations
    //--------------------------------------------------------------------------

    /**
     * Run title delete comman with a given ElasticSearch connection.
     *
     * @param esConnection ElasticSearch connection
     * @return true if successful, otherwise false
     */
    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient esClient = esConnection.getTransportClient();
        try {
            DeleteRequestBuilder bld = esClient.prepareDelete(indexName, typeName, strTitleId);
            bld.execute().actionGet(esConnection.getWriteTimeoutMs());
            return true;
        }
        catch (Exception ex) {
            logger.error("Could not delete title " + strTitleId, ex);
        }
        return false;
    }
}
