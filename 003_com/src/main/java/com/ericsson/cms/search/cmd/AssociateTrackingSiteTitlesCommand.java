/*
 * Sets the TARGETED tracking status for one tracking site on every title of a distribution site in
 * the SITE index. The constructor builds one UpdateSiteStatusCommand that is reused for each
 * title. It also sets a flag for the tracking site in a cluster-wide Hazelcast map. run streams
 * the distribution site's title ids through a Hibernate session's doWork and updates each title
 * once. It records failed titles with the ES service and clears the flag in a finally block.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * This command sets the tracking site status on the titles of its associated distribution site.
 */
public class AssociateTrackingSiteTitlesCommand extends BaseTitleCommand {

    private static Logger logger = Logger.getLogger(AssociateTrackingSiteTitlesCommand.class);
    private int distributionSiteId;
    private int trackingSiteId;
    /**
     * One instance serves every title of a run; only its title id changes between updates.
     */
    private UpdateSiteStatusCommand updateCommand;
    private HazelcastInstance haz;
    /**
     * Keyed by the tracking site id as a string, with true while association is pending or
     * running.
     */
    private Map<String, Boolean> elaticSearchSiteMapHaz;

    public AssociateTrackingSiteTitlesCommand(int trackingSiteId, int distributionSiteId, Date statusUpdatedTime) {
        super(ElasticSearchIndexType.SITE);
        this.distributionSiteId = distributionSiteId;
        this.trackingSiteId = trackingSiteId;
        // The status time is fixed at construction and applied to every title.
        UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createTrackingSiteInfo(trackingSiteId,
                TrackingStatus.TARGETED.toString(), statusUpdatedTime);
        this.updateCommand = new UpdateSiteStatusCommand(siteInfo);
        IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        this.haz = hzcs.getInstance();
        // Fetched by name from the cluster instance, so every member that opens this name sees the
        // same entries.
        this.elaticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
        // Marked true at construction, before run, and set back to false when run ends.
        this.elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), true);
    }

    @Override
    public boolean run(final ElasticSearchConnection esConnection) {

        ServiceRegistry registry = ServiceRegistry.getDefault();
        final IElasticSearchService esService = (IElasticSearchService) registry.lookup(IElasticSearchService.class);
        logger.info("AssociateTrackingSiteTitlesCommand started for trackingSiteId: " + trackingSiteId);
        GetSiteTitleIdsWork work = new GetSiteTitleIdsWork(distributionSiteId) {
            @Override
            public void onTitleId(long siteTitleId) {
                logger.debug("AssociateTrackingSiteTitlesCommand running siteTitleId: " + siteTitleId);
                updateCommand.setTitleId(siteTitleId);
                // Each title gets a single attempt; a failure is recorded through
                // saveFailedTitleId instead of stopping the loop.
                if (!esConnection.runCommandOnce(updateCommand)) {
                    esService.saveFailedTitleId(ElasticSearchIndexType.SITE, siteTitleId);
                }
            }
        };

        Session session = null;
        boolean openedSession = false;
        try {
            session = HibernateContext.getContext().getCurrentSession();
        } catch (Exception e) {
            if (session == null) {
                // When no current session can be obtained, a new one is opened and flagged so that
                // only a session opened here is closed.
                session = HibernateContext.getContext().openSession();
                openedSession = true;
            }
        }
        try {
            // doWork hands a JDBC connection to the work object, which calls onTitleId for each
            // title id of the distribution site.
            session.doWork(work);
        } finally {
            // Cleared whether or not doWork throws.
            this.elaticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), false);
            if (openedSession) {
                session.close();
            }
        }
        logger.info("AssociateTrackingSiteTitlesCommand completed for trackingSiteId: " + trackingSiteId);
        // Returns true even when some titles failed, because those were recorded one by one above.
        return true;
    }
}
