/*
 * Deletes the document keyed by one title id from the index of the given title type, waiting at
 * most the write timeout. The delete response is not examined, so only an exception, which is
 * logged, makes run return false.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;

import org.apache.log4j.Logger;
import org.elasticsearch.action.delete.DeleteRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

/**
 * Command that removes title with given id from Elastic search.
 */
public class DeleteTitleCommand extends BaseTitleCommand {
	private static Logger logger = Logger.getLogger(DeleteTitleCommand.class);

	private String strTitleId;

	public DeleteTitleCommand(ElasticSearchIndexType titleType, long titleId) {
		super(titleType);
		// Converted once here because document ids are passed to the client as strings.
		this.strTitleId = String.valueOf(titleId);
	}

	@Override
	public boolean run(ElasticSearchConnection esConnection) {
		TransportClient esClient = esConnection.getTransportClient();
		try {
			DeleteRequestBuilder bld = esClient.prepareDelete(indexName, typeName, strTitleId);
			bld.execute().actionGet(esConnection.getWriteTimeoutMs());
			return true;
		} catch (Exception ex) {
			logger.error("Could not delete title " + strTitleId, ex);
			return false;
		}
	}
}
