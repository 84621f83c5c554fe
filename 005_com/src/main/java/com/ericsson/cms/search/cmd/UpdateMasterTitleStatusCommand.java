/*
 * Applies a new distribution status to one title's document in the master index, through a lazily
 * created singleton. save first records the title as failed, then reads the current document with
 * its sequence number and primary term. The title builder derives the updated source from it. A
 * conditional partial update is then queued through the inherited bulk save, together with a cache
 * item carrying the same timestamp.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.BulkSaveTitleCacheItem;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.ElasticSearchTitleBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.update.UpdateRequestBuilder;

public class UpdateMasterTitleStatusCommand extends BulkSaveTitleBase
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateMasterTitleStatusCommand.class));

	private UpdateMasterTitleStatusCommand()
	{
		indexType = ElasticSearchIndexType.MASTER;
	}

	public static UpdateMasterTitleStatusCommand getInstance()
	{
		return UpdateMasterTitleStatusCommandInstanceHolder.INSTANCE;
	}
	/**
	 * The holder class loads only on the first getInstance call, so the JVM creates the single
	 * instance lazily and exactly once.
	 */
	private static final class UpdateMasterTitleStatusCommandInstanceHolder {
		static final UpdateMasterTitleStatusCommand INSTANCE = new UpdateMasterTitleStatusCommand();
	}

	public void save(ElasticSearchService service, Long titleId, String distributionStatus)
	{
		try
		{
			long lastModified = System.currentTimeMillis();
			// This happens before anything can throw, so the record already exists if a later step
			// fails. The same timestamp is reused for the cache item.
			service.saveFailedTitleId(indexType, titleId, lastModified);

			ResponseTitle response = getEsTitle(indexType, titleId, null);

			ElasticSearchTitleBuilder titleBuilder = new ElasticSearchTitleBuilder();
			Map<String, Object> newSource = titleBuilder.updateTitle(response.source, distributionStatus);
			// A null from the builder skips the update entirely, leaving the failed-title record
			// in place.
			if(newSource == null)
				return;
			
			UpdateRequestBuilder updateRequest = getEsClient().prepareUpdate(getIndexName(), "_doc", titleId.toString());
			updateRequest.setDoc(newSource);
			// The sequence number and primary term make the update conditional. If the document
			// changed since it was read, Elasticsearch rejects the update instead of overwriting
			// the newer version.
			updateRequest.setIfPrimaryTerm(response.primaryTerm);
			updateRequest.setIfSeqNo(response.seqNo);

			save(updateRequest.request(), new BulkSaveTitleCacheItem(titleId, lastModified, indexType));
		}
		catch (Exception e)
		{
			// Errors are only logged, so the caller gets no sign of failure.
			logger.error("Could not update master title " + titleId, e);
		}
	}
}
