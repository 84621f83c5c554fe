/*
 * Removes one tracking site's status key from a title's document in the site index: it reads the
 * document, deletes the key from the source map and writes the whole source back. The version read
 * is passed on the write, so a document changed between the get and the index fails the write and
 * run returns false. The title id comes from the constructor or from setTitleId, which lets one
 * instance be reused for many titles; it must be set before run.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;

/**
 * Command that removes tracking site status from ElasticSearch document and saves the result.
 */
public class DeleteTrackingSiteTitleCommand extends BaseTitleCommand {
	private static Logger logger = Logger.getLogger(DeleteTrackingSiteTitleCommand.class);

	private String strTitleId;
	/**
	 * The site whose status key is removed; fixed for the life of the instance.
	 */
	private int siteId;

	public DeleteTrackingSiteTitleCommand(int trackingSiteId) {
		super(ElasticSearchIndexType.SITE);
		this.siteId = trackingSiteId;
	}
	public DeleteTrackingSiteTitleCommand(long titleId, int trackingSiteId) {
		this(trackingSiteId);
		this.strTitleId = String.valueOf(titleId);
	}
	public void setTitleId(long titleId) {
		this.strTitleId = String.valueOf(titleId);
	}
	@Override
	public boolean run(ElasticSearchConnection esConnection) {
		TransportClient client = esConnection.getTransportClient();
		try {
			GetRequestBuilder request = client.prepareGet(indexName, typeName, strTitleId);
			GetResponse response = request.execute().actionGet(esConnection.getReadTimeoutMs());
			// Captured so the write below only succeeds against the same version that was read.
			long version = response.getVersion();
			Map<String, Object> source = response.getSourceAsMap();
			String key = ElasticSearchUtil.createSiteStatusKey(siteId);
			// The document or its site key is already absent, so nothing is written and the call
			// counts as success.
			if (source == null || !source.containsKey(key)) {
				return true;
			}
			source.remove(key);
			IndexRequestBuilder saveRequest = client.prepareIndex(indexName, typeName, strTitleId);
			// The remaining source replaces the stored document entirely, so every other key is
			// kept as read.
			saveRequest.setSource(source);
			saveRequest.setVersion(version);
			saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());
			return true;
		} catch (Exception ex) {
			// A version conflict, a timeout or a read failure all end here and return false.
			logger.error("Could not delete tracking site title " + strTitleId, ex);
			return false;
		}
	}
}
