/*
 * Applies one site-status change to a title's document in the site index, through a lazily created
 * singleton. The change's statusUpdatedTime stamps both the failed-title record and the queued
 * cache item. The current document is read with its sequence number and primary term. The builder
 * merges the change into the document's source, and the partial update is queued so that it
 * applies only if the document is still unchanged.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.BulkSaveTitleCacheItem;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.ElasticSearchSiteTitleBuilder;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.update.UpdateRequestBuilder;

public class UpdateSiteStatusCommand extends BulkSaveTitleBase
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateSiteStatusCommand.class));
	
	private UpdateSiteStatusCommand()
	{
		indexType = ElasticSearchIndexType.SITE;
	}

	public static UpdateSiteStatusCommand getInstance()
	{
		return UpdateSiteStatusCommandInstanceHolder.INSTANCE;
	}
	/**
	 * The holder class loads on the first getInstance call, which gives one instance that is
	 * created lazily.
	 */
	private static final class UpdateSiteStatusCommandInstanceHolder {
		static final UpdateSiteStatusCommand INSTANCE = new UpdateSiteStatusCommand();
	}

	public void save(ElasticSearchService service, UpdateSiteStatusInfo siteInfo, Long titleId)
	{
		try
		{
			// The timestamp is the change's own update time, not the current clock. A null
			// statusUpdatedTime throws here, before anything is recorded, and the error is only
			// logged.
			service.saveFailedTitleId(indexType, titleId, siteInfo.statusUpdatedTime.getTime());

			String titleIdStr = titleId.toString();

			ResponseTitle response = getEsTitle(indexType, titleId, new String[] { "quickSearch" });

			ElasticSearchSiteTitleBuilder titleBuilder = new ElasticSearchSiteTitleBuilder();
			Map<String, Object> newSource = titleBuilder.updateTitle(response.source, siteInfo);
			// A null from the builder skips the update, leaving the failed-title record in place.
			if(newSource == null)
				return;
			
			UpdateRequestBuilder updateRequest = getEsClient().prepareUpdate(getIndexName(), "_doc", titleIdStr);
			updateRequest.setDoc(newSource);
			// The primary term and sequence number from the read make Elasticsearch reject this
			// update if the document changed in between.
			updateRequest.setIfPrimaryTerm(response.primaryTerm);
			updateRequest.setIfSeqNo(response.seqNo);

			save(updateRequest.request(), new BulkSaveTitleCacheItem(titleId, siteInfo.statusUpdatedTime.getTime(), indexType));
		}
		catch (Exception e)
		{
			// Failures are only logged and never reach the caller.
			logger.error("Could not update site title " + titleId, e);
		}
	}
}
