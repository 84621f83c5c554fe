/*
 * Deletes from the season index every asset the title lists under "SEASON", sending all deletes in
 * one bulk request that waits up to the write timeout. The method returns true when there is
 * nothing to delete or when the bulk has no failures. It returns false, after logging, on any
 * failed item or any exception.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.springframework.util.CollectionUtils;

/**
 * Command that removes all seasons of series title from ElasticSearch index.
 */
public class DeleteSeasonsCommand extends BaseTitleCommand {
	protected static Logger logger = Logger.getLogger(DeleteSeasonsCommand.class);

	/**
	 * Must be non-null, since run reads its season assets and its id.
	 */
	private Title title;

	public DeleteSeasonsCommand(Title title) {
		super(ElasticSearchIndexType.SEASON);
		this.title = title;
	}

	@Override
	public boolean run(ElasticSearchConnection esConnection) {
		try {
			TransportClient client = esConnection.getTransportClient();
			List<Asset> assets = title.getAssets("SEASON");
			// A null or empty asset list returns before any bulk request is built, so nothing is
			// sent.
			if (CollectionUtils.isEmpty(assets)) {
				return true;
			}
			final BulkRequestBuilder bulkRequestBuilder = client.prepareBulk();
			for (Asset asset : assets) {
				bulkRequestBuilder
						.add(client.prepareDelete(indexName, typeName, String.valueOf(asset.getId())));
			}		
			BulkResponse bulkResponse = bulkRequestBuilder.execute().actionGet(esConnection.getWriteTimeoutMs());
			// One failed item makes the whole run report false, even though the other deletes in
			// the same bulk may have succeeded.
			if (bulkResponse.hasFailures()) {
				logger.error("Failed to delete seasons of series title with id = " + title.getId());
				return false;
			}
			return true;
		} catch (Exception ex) {
			logger.error("Could not delete seasons of series title with id = " + title.getId(), ex);
			return false;
		}
	}
}
