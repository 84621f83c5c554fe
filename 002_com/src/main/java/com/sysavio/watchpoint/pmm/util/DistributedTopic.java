/*
 * Exposes the cluster library's distributed topic as a service. start attaches the cluster service
 * found at the cluster config path, then runs the parent's start.
 */
package com.sysavio.watchpoint.pmm.util;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.workflow.core.service.Service;

public class DistributedTopic<M extends Object> extends com.ericsson.cms.neptune.cluster.service.impl.DistributedTopic<M> implements Service {


    public DistributedTopic(String name) {
        super(name);
    }

    @Override
    public void start() {
        setClusterService(Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH));
        super.start();
    }
}
