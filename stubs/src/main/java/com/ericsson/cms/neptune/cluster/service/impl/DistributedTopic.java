/* Stand-in for the platform's cluster topic: a Hazelcast topic of the given name whose messages are
 * handed to the subscribed listeners on every member. */
package com.ericsson.cms.neptune.cluster.service.impl;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;
import com.hazelcast.core.ITopic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DistributedTopic<M> {

    private final String name;
    private final List<ITopicMessageListener<M>> listeners = new CopyOnWriteArrayList<>();
    private IClusterService clusterService;
    private ITopic<M> topic;
    private String registration;

    public DistributedTopic(String name) {
        this.name = name;
    }

    public String getServiceName() {
        return name;
    }

    public void setClusterService(IClusterService clusterService) {
        this.clusterService = clusterService;
    }

    public synchronized void start() {
        if (topic != null) {
            return;
        }
        topic = clusterService.getInstance().getTopic(name);
        registration = topic.addMessageListener(message -> {
            for (ITopicMessageListener<M> listener : listeners) {
                listener.onMessage(message.getMessageObject());
            }
        });
    }

    public synchronized void stop() {
        if (topic != null) {
            topic.removeMessageListener(registration);
            topic = null;
        }
    }

    public void subscribe(ITopicMessageListener<M> listener) {
        listeners.add(listener);
    }

    public void publish(M message) {
        if (topic == null) {
            throw new IllegalStateException("topic " + name + " is not started");
        }
        topic.publish(message);
    }
}
