package com.ericsson.cms.search.cmd;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * This command is executed when deleting a tracking site.
 * It will get all the titles for the tracking site and remove them.
 */
public class DeleteTrackingSiteTitlesCommand extends BaseTitleCommand
{
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(DissociateTrackingSiteTitlesCommand.class));

	private int distributionSiteId;
	private int trackingSiteId;
	private DeleteTrackingSiteTitleCommand deleteCommand;
	private HazelcastInstance haz;
	private Map<String, Boolean> elaticSearchSiteMapHaz;

	public DeleteTrackingSiteTitlesCommand(int trackingSiteId, int distributionSiteId)
	{
		super(ElasticSearchIndexType.SITE);

		this.distributionSiteId = distributionSiteId;
		this.trackingSiteId = trackingSiteId;

		this.deleteCommand = new DeleteTrackingSiteTitleCommand(trackingSiteId);
		
		IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		haz = hzcs.getInstance();
		elaticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
		// Marks the tracking site as busy in the cluster-wide Hazelcast map as soon as the command
		// is built, keyed by the site id as text (site 12 gives key "12"). run sets it back to
		// false when the walk over titles ends.
		elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), true);
		
	}

	@Override
	public boolean run(ElasticSearchConnection esConnection)
	{
		ServiceRegistry s = ServiceRegistry.getDefault();
		IElasticSearchService esService = s.lookup(IElasticSearchService.class);

		logger.info("DeleteTrackingSiteTitlesCommand started for trackingSiteId: " + trackingSiteId);

		// Titles are listed by distribution site id, but each removal goes through the one
		// deleteCommand built for the tracking site. That instance is reused for every title id.
		GetSiteTitleIdsWork work = new GetSiteTitleIdsWork(this.distributionSiteId) {

			@Override
			public void onTitleId(long siteTitleId)
			{
				logger.debug("DeleteTrackingSiteTitlesCommand running siteTitleId: " + siteTitleId);

				deleteCommand.setTitleId(siteTitleId);

				// A failed delete does not stop the loop. The title id is saved as failed for the
				// SITE index and the next title is processed.
				if (!esConnection.runCommandOnce(deleteCommand))
				{
					esService.saveFailedTitleId(ElasticSearchIndexType.SITE, siteTitleId);
				}
			}
		};

		Session session = null;
		boolean openedSession = false;
		try
		{
			session = HibernateContext.getContext().getCurrentSession();
		}
		catch (Exception e)
		{
			logger.error(e);
			if (session == null)
			{
				// A new session is opened only when no current session can be obtained.
				session = HibernateContext.getContext().openSession();
				openedSession = true;
			}

		}
		try
		{
			session.doWork(work);
		}
		finally
		{
			elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), false);
			if (openedSession)
			{
				session.close();
			}
		}

		logger.info("DeleteTrackingSiteTitlesCommand completed for trackingSiteId: " + trackingSiteId);

		// The result is always true. Per-title failures are only visible through the saved failed
		// ids.
		return true;
	}

}
