/* Stand-in for the platform's listener of cluster topic messages (see impl.DistributedTopic). */
package com.ericsson.cms.neptune.cluster.service;

public interface ITopicMessageListener<M> {

    void onMessage(M message);
}
