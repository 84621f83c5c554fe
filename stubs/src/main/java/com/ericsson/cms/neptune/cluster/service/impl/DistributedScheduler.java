/* Stand-in for the platform's cluster-wide scheduler: a Hazelcast executor service of the given name,
 * whose tasks may run on any member. */
package com.ericsson.cms.neptune.cluster.service.impl;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.IExecutorService;

public class DistributedScheduler<M> {

    private final String name;
    private final int poolSize;
    private IClusterService clusterService;
    private IExecutorService executor;

    public DistributedScheduler(String name, int poolSize) {
        this.name = name;
        this.poolSize = poolSize;
    }

    public String getServiceName() {
        return name;
    }

    public void setClusterService(IClusterService clusterService) {
        this.clusterService = clusterService;
    }

    public synchronized void start() {
        if (executor == null) {
            clusterService.getInstance().getConfig().getExecutorConfig(name).setPoolSize(poolSize);
            executor = clusterService.getInstance().getExecutorService(name);
        }
    }

    public synchronized void stop() {
        executor = null;
    }
}
