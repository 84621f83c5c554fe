/*
 * Reads ResourceStatus messages from the resource-status queue, writes each into the sites cache
 * and acks it manually, but keeps its listener container running only on the cluster master. The
 * listener does not start with the context. Spring's SmartLifecycle start and every Hazelcast
 * member add or remove call onChange, which checks isMaster and starts or stops the container to
 * match. The container is looked up in the registry by CONSUMER_ID each time. stop and isRunning
 * go straight to that container.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.rabbitmq.client.Channel;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ResourceStatus;

import org.apache.log4j.Logger;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.SmartLifecycle;
import org.springframework.messaging.Message;
import org.springframework.stereotype.Service;

/**
 * Function Description:Get a resource status from another node and store in local cache.
 */
@Service
public class WorkflowResourceStatusEventConsumer implements MembershipListener, SmartLifecycle {
    /**
     * The same id names the listener below and is the key getConsumer looks up in the registry.
     */
    public static final String CONSUMER_ID = "Workflow-Resource-Status-Consumer";
    private final IClusterService clusterService;
    private final ISitesCacheService sitesCacheService;
    public static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WorkflowResourceStatusEventConsumer.class));
    private final RabbitListenerEndpointRegistry registry;

    public WorkflowResourceStatusEventConsumer(@Autowired RabbitListenerEndpointRegistry registry) {
        this.registry = registry;
        clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        // From this point, member add and remove events on this node's Hazelcast cluster call back
        // into onChange.
        clusterService.getInstance().getCluster().addMembershipListener(this);
        sitesCacheService = (ISitesCacheService) InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService", ISitesCacheService.class);
    }

    /**
     * Because autoStartup is false, the container runs only when onChange starts it. With MANUAL
     * ack mode, each message stays unacknowledged until ackMessage runs.
     */
    @RabbitListener(id = CONSUMER_ID, queues = WorkflowResourceStatusMQConfiguration.WORKFLOW_RESOURCE_STATUS_QUEUE_NAME,
        autoStartup = "false", ackMode = "MANUAL")
    public void consumeResourceStatusMessage(Message<ResourceStatus> message, Channel channel) {
        ResourceStatus body = message.getPayload();
        Long deliveryTag = message.getHeaders().get(AmqpHeaders.DELIVERY_TAG, Long.class);
        // If the cache update throws, the ack below is skipped and the message stays
        // unacknowledged on this channel.
        sitesCacheService.updateResourceStatus(body);
        ackMessage(channel, deliveryTag);
    }

    /**
     * When a node joins or leaves, master status may have moved. Rerunning the check here lets the
     * new master start consuming and the other nodes stop.
     */
    @Override
    public void memberAdded(MembershipEvent membershipEvent) {
        onChange();
    }

    @Override
    public void memberRemoved(MembershipEvent membershipEvent) {
        onChange();
    }

    /**
     * Attribute changes do not trigger a master check.
     */
    @Override
    public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
    }

    /**
     * Synchronized so that concurrent membership events and start cannot interleave between the
     * isRunning check and start or stop. Repeated calls are idempotent: a master with a running
     * container does nothing.
     */
    private synchronized void onChange() {
        MessageListenerContainer consumer = getConsumer();
        if (clusterService.isMaster()) {
            if (!consumer.isRunning()) {
                consumer.start();
                logger.info(WorkflowResourceStatusEventConsumer.class.getSimpleName() + " change to started.");
            }
        } else {
            if (consumer.isRunning()) {
                consumer.stop();
                logger.info(WorkflowResourceStatusEventConsumer.class.getSimpleName() + " change to stopped.");
            }
        }
    }

    private void ackMessage(Channel channel, Long deliverTag) {
        try {
            // multiple=false acks only this delivery. A failed ack is logged and not rethrown, so
            // the listener method returns normally.
            channel.basicAck(deliverTag, false);
        } catch (Exception exception) {
            logger.error("Failed to send ack to rabbitMQ: ", exception);
        }
    }

    private MessageListenerContainer getConsumer() {
        return registry.getListenerContainer(CONSUMER_ID);
    }

    @Override
    public void stop() {
        // Stops the container whether or not this node is master.
        getConsumer().stop();
    }

    @Override
    public boolean isRunning() {
        return getConsumer().isRunning();
    }

    @Override
    public void start() {
        onChange();
    }
}
