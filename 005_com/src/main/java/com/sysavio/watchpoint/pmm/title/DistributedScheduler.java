package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.workflow.core.service.Service;

/**
 * A com.ericsson.cms.neptune.cluster.service.impl.DistributedScheduler that implements the Service interface and
 * sets its cluster service when started.
 *
 * @param <M>
 *            message type
 */
public class DistributedScheduler<M> extends com.ericsson.cms.neptune.cluster.service.impl.DistributedScheduler<M>
        implements Service {

    /**
     * Takes the scheduler name and interval and passes them unchanged to the cluster scheduler.
     */
    public DistributedScheduler(String pluginSchedulerName, int interval) {
        super(pluginSchedulerName, interval);
    }

    /**
     * The cluster service has to be set before super.start(), so the scheduler is connected to the
     * cluster when it begins running.
     */
    @Override
    public void start() {
        setClusterService(Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH));
        super.start();
    }

}
