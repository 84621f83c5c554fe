/* Stand-in for the platform's cluster service (a wrapper of Hazelcast): see Cluster. */
package com.ericsson.cms.neptune.cluster.service;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

public interface IClusterService {
    HazelcastInstance getInstance();

    Member getLocalMember();

    /** The oldest member of the cluster, or null when this node is not running in a cluster. */
    Member getMaster();

    boolean isMaster();

    /** Whether the address is this member's cluster address. */
    boolean isLocalMember(java.net.InetSocketAddress address);

    void stop();
}
