/*
 * Marks the titles of a distribution site as TARGETED for a tracking site. It reads the site's
 * title ids inside the current Hibernate session and saves each one through
 * UpdateSiteStatusCommand, all with one shared status record. A single lazily created instance
 * holds a Hazelcast cluster map keyed by tracking site id. The map entry is true while a pass runs
 * and false once it ends.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Iterates all titles of the given distribution site and sets their tracking status
 * for the given {@code trackingSiteId} to TARGETED.
 */
public class AssociateTrackingSiteTitlesCommand extends BulkSaveTitleBase {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AssociateTrackingSiteTitlesCommand.class));

    private final Map<String, Boolean> elasticSearchSiteMapHaz;

    /**
     * Private so the holder below is the only creator; it looks up the Hazelcast instance from the
     * cluster service when the singleton is first built.
     */
    private AssociateTrackingSiteTitlesCommand() {
        IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        HazelcastInstance haz = hzcs.getInstance();
        elasticSearchSiteMapHaz = haz.getMap("elaticSearchSiteMapHaz");
    }

    public static AssociateTrackingSiteTitlesCommand getInstance() {
        return AssociateTrackingSiteTitlesCommandInstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initialises this class, and so builds INSTANCE, only once, on the
     * first getInstance call.
     */
    private static final class AssociateTrackingSiteTitlesCommandInstanceHolder {
        static final AssociateTrackingSiteTitlesCommand INSTANCE = new AssociateTrackingSiteTitlesCommand();
    }

    public void save(ElasticSearchService service, int trackingSiteId, int distributionSiteId, Date statusUpdatedTime) {
        UpdateSiteStatusInfo siteInfo = UpdateSiteStatusInfo.createTrackingSiteInfo(trackingSiteId, TrackingStatus.TARGETED.toString(), statusUpdatedTime);
        // The key is the id as a string, so tracking site 42 is stored under "42"; it is set
        // before any title is touched.
        elasticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), true);
        logger.info("AssociateTrackingSiteTitlesCommand started for trackingSiteId: " + trackingSiteId);

        // The anonymous subclass captures service and siteInfo, so every id handed to onTitleId is
        // saved with the same status and update time.
        GetSiteTitleIdsWork work = new GetSiteTitleIdsWork(distributionSiteId) {
            @Override
            public void onTitleId(long siteTitleId) {
                if (AssociateTrackingSiteTitlesCommand.logger.isDebugEnabled()) {
                    AssociateTrackingSiteTitlesCommand.logger.debug("AssociateTrackingSiteTitlesCommand running siteTitleId: " + siteTitleId);
                }
                UpdateSiteStatusCommand.getInstance().save(service, siteInfo, Long.valueOf(siteTitleId));
            }
        };
        try {
            // Needs a session bound to the calling context; doWork runs the work on that session's
            // JDBC connection.
            Session session = HibernateContext.getContext().getCurrentSession();
            session.doWork(work);
        } finally {
            // In finally so the flag returns to false even when the work throws; the completion
            // log below is then skipped.
            elasticSearchSiteMapHaz.put(Integer.toString(trackingSiteId), false);
        }
        logger.info("AssociateTrackingSiteTitlesCommand completed for trackingSiteId: " + trackingSiteId);
    }
}
