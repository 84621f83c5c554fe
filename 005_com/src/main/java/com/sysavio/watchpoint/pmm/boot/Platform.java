package com.sysavio.watchpoint.pmm.boot;

import com.sysavio.watchpoint.pmm.assetlist.AssetListActivator;
import com.sysavio.watchpoint.pmm.core.PMMActivator;
import com.sysavio.watchpoint.pmm.job.JobActivator;
import com.sysavio.watchpoint.pmm.partner.PartnerActivator;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.watchpoint.pmm.util.ContainerCacheActivator;
import com.sysavio.watchpoint.pmm.util.MessageProducerActivator;

import org.apache.log4j.Logger;

/**
 * Starts the CMS service layer: the activators of its parts, in the order their services depend on
 * each other, and stops them in reverse order.
 * <ol>
 * <li>partners and partner users (the title ingest service takes the partner service when it starts);</li>
 * <li>titles: the Spring context (database, messaging), the Hibernate context and the title services;</li>
 * <li>the Hibernate context of the persistence services (already active after the titles);</li>
 * <li>the container cache, filled from the partners;</li>
 * <li>schedules and asset lists;</li>
 * <li>the PMM and content management services and their message services;</li>
 * <li>the workflow credentials;</li>
 * <li>the producer of workflow creation messages;</li>
 * <li>the scheduled jobs and the workflow engine's template store.</li>
 * </ol>
 */
public final class Platform {

    private static final Logger logger = Logger.getLogger(Platform.class);

    private static final Platform PLATFORM = new Platform();

    private final TitleActivator titleActivator = new TitleActivator();
    private final com.sysavio.watchpoint.pmm.dao.hibernate.Activator hibernateActivator =
            new com.sysavio.watchpoint.pmm.dao.hibernate.Activator();
    private final PartnerActivator partnerActivator = new PartnerActivator();
    private final ContainerCacheActivator containerCacheActivator = new ContainerCacheActivator();
    private final AssetListActivator assetListActivator = new AssetListActivator();
    private final PMMActivator pmmActivator = new PMMActivator();
    private final com.sysavio.watchpoint.pmm.boot.auth.Activator authActivator =
            new com.sysavio.watchpoint.pmm.boot.auth.Activator();
    private final MessageProducerActivator messageProducerActivator = new MessageProducerActivator();
    private final JobActivator jobActivator = new JobActivator();

    private boolean started;

    private Platform() {
    }

    public static Platform getPlatform() {
        return PLATFORM;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        logger.info("Starting the CMS platform");
        partnerActivator.start();
        titleActivator.start();
        hibernateActivator.start();
        containerCacheActivator.start();
        assetListActivator.start();
        pmmActivator.start();
        authActivator.start();
        messageProducerActivator.start();
        jobActivator.start();
        started = true;
        logger.info("CMS platform started");
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        logger.info("Stopping the CMS platform");
        jobActivator.stop();
        messageProducerActivator.stop();
        authActivator.stop();
        pmmActivator.stop();
        assetListActivator.stop();
        containerCacheActivator.stop();
        hibernateActivator.stop();
        titleActivator.stop();
        partnerActivator.stop();
        started = false;
        logger.info("CMS platform stopped");
    }
}
