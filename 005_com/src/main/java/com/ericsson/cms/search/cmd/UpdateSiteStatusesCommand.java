/*
 * Rewrites the site statuses held in one title's site-index document, through a lazily created
 * singleton. The statuses may be passed in; when they are null, they are read from the database
 * through the current Hibernate session. The distribution site status's update time then stamps
 * both the failed-title record and the cache item. The current document is read with its sequence
 * number and primary term, so the queued partial update applies only if the document is unchanged.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.BulkSaveTitleCacheItem;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.ElasticSearchSiteTitleBuilder;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.update.UpdateRequestBuilder;
import org.hibernate.Session;

public class UpdateSiteStatusesCommand extends BulkSaveTitleBase
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateSiteStatusesCommand.class));

	private UpdateSiteStatusesCommand()
	{
		indexType = ElasticSearchIndexType.SITE;
	}

	public static UpdateSiteStatusesCommand getInstance()
	{
		return UpdateSiteStatusesCommandInstanceHolder.INSTANCE;
	}
	private static final class UpdateSiteStatusesCommandInstanceHolder {
		static final UpdateSiteStatusesCommand INSTANCE = new UpdateSiteStatusesCommand();
	}

	/**
	 * This overload always loads the statuses from the database.
	 */
	public void save(ElasticSearchService service, Long titleId)
	{
		save(service, titleId, null);
	}

	public void save(ElasticSearchService service, Long titleId, SiteStatusCollection statuses)
	{
		try
		{
			// load the site statuses from the database when none are given
			if (statuses == null)
			{
				GetSiteTitleStatusesWork work = new GetSiteTitleStatusesWork(titleId);
				// If no current session is available, the resulting exception is caught below and
				// only logged.
				Session session = HibernateContext.getContext().getCurrentSession();
				session.doWork(work);
				statuses = work.getStatuses();
			}

			// getDistributionSiteStatus must return a status with its update time set. A null at
			// either level throws before anything is written, so the title is then not recorded as
			// failed.
			service.saveFailedTitleId(indexType, titleId, statuses.getDistributionSiteStatus().statusUpdatedTime.getTime());

			ResponseTitle response = getEsTitle(indexType, titleId, new String[] { "quickSearch" });

			Map<String, Object> oldSource = response.source;

			ElasticSearchSiteTitleBuilder titleBuilder = new ElasticSearchSiteTitleBuilder();
			// A null from the builder skips the update, but the failed-title record written above
			// stays.
			Map<String, Object> newSource = titleBuilder.updateTitle(oldSource, statuses);
			if(newSource == null)
				return;

			UpdateRequestBuilder updateRequest = getEsClient().prepareUpdate(getIndexName(), "_doc", titleId.toString());
			updateRequest.setDoc(newSource);
			updateRequest.setIfPrimaryTerm(response.primaryTerm);
			// Together with the primary term, this makes the update conditional, so a concurrent
			// change to the document causes a rejection rather than an overwrite.
			updateRequest.setIfSeqNo(response.seqNo);

			// The cache item carries the same timestamp as the failed-title record.
			save(updateRequest.request(), new BulkSaveTitleCacheItem(titleId, statuses.getDistributionSiteStatus().statusUpdatedTime.getTime(), indexType));
		}
		catch (Exception ex)
		{
			// Errors are only logged, so callers cannot tell that the update did not happen.
			logger.error("Could not update site title " + titleId, ex);
		}
	}	
}
