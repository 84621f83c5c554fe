/*
 * For one tracking site, walks the title ids produced by a database work unit for the distribution
 * site and runs a shared DeleteTrackingSiteTitleCommand once per id through the connection. Ids
 * whose delete returns false are saved with the search service as failed site-index titles.
 * Construction sets the site's entry in a cluster-wide Hazelcast map to true, and run sets it back
 * to false in a finally block when the walk ends. The work runs in the current Hibernate session,
 * or in a newly opened one that is closed afterwards.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Command that removes tracking site status from all titles where it currently exists.
 */
public class DeleteTrackingSiteTitlesCommand extends BaseTitleCommand {

	private static Logger logger = Logger.getLogger(DissociateTrackingSiteTitlesCommand.class);

	private int distributionSiteId;
	private int trackingSiteId;
	/**
	 * Shared by every title in the walk; onTitleId sets its id just before each run, so calls must
	 * not overlap.
	 */
	private DeleteTrackingSiteTitleCommand deleteCommand;
	private HazelcastInstance haz;
	/**
	 * Cluster map keyed by the tracking site id as a string; its value for this site stays true
	 * from construction until run finishes.
	 */
	private Map<String, Boolean> elaticSearchSiteMapHaz;

	public DeleteTrackingSiteTitlesCommand(int trackingSiteId, int distributionSiteId) {
		super(ElasticSearchIndexType.SITE);
		this.distributionSiteId = distributionSiteId;
		this.trackingSiteId = trackingSiteId;
		deleteCommand = new DeleteTrackingSiteTitleCommand(trackingSiteId);
		IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		haz = hzcs.getInstance();
		elaticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
		// Set at construction rather than when run starts, so the flag is already true while the
		// command waits to be run.
		elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), true);
	}

	@Override
	public boolean run(ElasticSearchConnection esConnection) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IElasticSearchService esService = registry.lookup(IElasticSearchService.class);
		logger.info("DeleteTrackingSiteTitlesCommand started for trackingSiteId: " + trackingSiteId);
		GetSiteTitleIdsWork work = new GetSiteTitleIdsWork(distributionSiteId) {

			@Override
			public void onTitleId(long siteTitleId) {
				logger.debug("DeleteTrackingSiteTitlesCommand running siteTitleId: " + siteTitleId);
				deleteCommand.setTitleId(siteTitleId);
				// A false result records the id as failed for the site index, and the walk goes on
				// with the next id.
				if (!esConnection.runCommandOnce(deleteCommand))
					esService.saveFailedTitleId(ElasticSearchIndexType.SITE, siteTitleId);
			}
		};
		Session session = null;
		boolean openedSession = false;
		try {
			// When no session is bound, this call throws and the handler opens a session of its
			// own and marks it for closing.
			session = HibernateContext.getContext().getCurrentSession();
		} catch (Exception e) {
			if (session == null) {
				session = HibernateContext.getContext().openSession();
				openedSession = true;
			}
		}
		try {
			session.doWork(work);
		} finally {
			// Reset to false once doWork has finished, whether it completed or threw.
			elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), false);
			// Only a session opened by this method is closed; a current session is left to its
			// owner.
			if (openedSession) {
				session.close();
			}
		}
		logger.info("DeleteTrackingSiteTitlesCommand completed for trackingSiteId: " + trackingSiteId);
		// Returns true even when single titles failed, since those are recorded only through
		// saveFailedTitleId; an exception from doWork propagates instead.
		return true;
	}
}
