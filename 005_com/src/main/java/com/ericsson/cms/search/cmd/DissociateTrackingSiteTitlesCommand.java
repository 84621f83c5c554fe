/*
 * Removes the tracking-site entries of titles from the SITE search index when a tracking site is
 * dissociated. The constructor sets the tracking site's flag to true in the shared Hazelcast map
 * elaticSearchSiteMapHaz. run then walks the site title ids of the distribution site inside a
 * Hibernate session, reusing one DeleteTrackingSiteTitleCommand for each id. It sets the flag back
 * to false when the walk ends.
 */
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
 * This command is executed when dissociating a tracking site.
 * It will get all the titles for the tracking site and remove them.
 */
public class DissociateTrackingSiteTitlesCommand extends BaseTitleCommand
{
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(DissociateTrackingSiteTitlesCommand.class));

	private int distributionSiteId;
	private int trackingSiteId;
	/**
	 * One delete command, bound to the tracking site, is reused for every title; run changes only
	 * its title id, so it holds the id of whichever title is being handled.
	 */
	private DeleteTrackingSiteTitleCommand deleteCommand;
	private HazelcastInstance haz;
	private Map<String, Boolean> elaticSearchSiteMapHaz;

	public DissociateTrackingSiteTitlesCommand(int trackingSiteId, int distributionSiteId)
	{
		super(ElasticSearchIndexType.SITE);

		this.distributionSiteId = distributionSiteId;
		this.trackingSiteId = trackingSiteId;

		this.deleteCommand = new DeleteTrackingSiteTitleCommand(trackingSiteId);
		
		IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		haz = hzcs.getInstance();
		elaticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
		// The key is the site id as text (site 12 gives "12"), and the flag is set as soon as the
		// command is built, before run is called.
		elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), true);
		
	}

	@Override
	public boolean run(ElasticSearchConnection esConnection)
	{
		ServiceRegistry s = ServiceRegistry.getDefault();
		IElasticSearchService esService = s.lookup(IElasticSearchService.class);

		logger.info("DissociateTrackingSiteTitlesCommand started for trackingSiteId: " + trackingSiteId);

		GetSiteTitleIdsWork work = new GetSiteTitleIdsWork(this.distributionSiteId) {

			@Override
			public void onTitleId(long siteTitleId)
			{
				logger.debug("DissociateTrackingSiteTitlesCommand running siteTitleId: " + siteTitleId);

				deleteCommand.setTitleId(siteTitleId);

				// A failed delete does not stop the walk; the id is saved as failed for the SITE
				// index and the next title goes on.
				if (!esConnection.runCommandOnce(deleteCommand))
				{
					esService.saveFailedTitleId(ElasticSearchIndexType.SITE, siteTitleId);
				}
			}
		};

		Session session = null;
		boolean openedSession = false;
		// The context's current session is used when it can be got; only if that call throws is a
		// new session opened, and openedSession marks that this command must close it.
		try
		{
			session = HibernateContext.getContext().getCurrentSession();
		}
		catch (Exception e)
		{
			logger.error(e);
			if (session == null)
			{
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
			// In finally so the flag is cleared even if doWork throws; a session taken from the
			// context is left open.
			elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), false);
			if (openedSession)
			{
				session.close();
			}
		}

		logger.info("DissociateTrackingSiteTitlesCommand completed for trackingSiteId: " + trackingSiteId);

		// Returns true even when some titles failed, since those are recorded through
		// saveFailedTitleId instead.
		return true;
	}

}
