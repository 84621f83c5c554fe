package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.content.contentclass.util.ToolDatabase;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.util.ContainerCache;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The cluster refresh topic of the title activator: a partner created on the started platform reaches a
 * second member of its cluster, started in this JVM, as a container cache message sent by this node, and a
 * container cache message posted by that member refreshes this node's container cache.
 * Runs on the started platform of PlatformStartTest, which skips it when PostgreSQL does not answer.
 */
public class TitleTopicTest extends StartedPlatform {

    /** A second member of the platform's cluster, started in this JVM. */
    private static HazelcastInstance otherMember() {
        HazelcastInstance local = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
        Config config = new Config();
        config.setGroupConfig(local.getConfig().getGroupConfig());
        config.setNetworkConfig(local.getConfig().getNetworkConfig());
        config.setProperty("hazelcast.wait.seconds.before.join", "0");
        return Hazelcast.newHazelcastInstance(config);
    }

    @Test
    public void createdPartnerIsPostedToTheOtherMembers() throws Exception {
        HazelcastInstance local = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
        HazelcastInstance other = otherMember();
        Partner partner = new Partner();
        partner.setName("topic-partner-" + System.nanoTime());
        partner.setType(PartnerType.DISTRIBUTION);
        try {
            BlockingQueue<Object> received = new LinkedBlockingQueue<>();
            other.getTopic(TitleActivator.DISTRIBUTED_TITLE_TOPIC_NAME).addMessageListener(m -> received.add(m.getMessageObject()));
            ServiceRegistry.getDefault().lookup(PartnerManager.class).createPartner(partner);

            Object message = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            ContainerCacheMessage posted = (ContainerCacheMessage) message;
            assertEquals(DistributedTitleMessage.UPDATE_CONTAINER_CACHE, posted.getMessageType());
            assertEquals(0, posted.getOperation());
            assertEquals(partner.getName(), posted.getContainer().getContainerName());
            assertEquals(local.getCluster().getLocalMember().getSocketAddress(), posted.getSender());
        } finally {
            other.shutdown();
            try (Connection c = ToolDatabase.connect(); PreparedStatement ps = c.prepareStatement("delete from pmm_partner where name = ?")) {
                ps.setString(1, partner.getName());
                ps.executeUpdate();
            }
        }
    }

    /**
     * A container cache message that another member posts (its sender is that member, which the message's
     * constructor records from the cluster service of the JVM that builds it) puts the container into this
     * node's container cache.
     */
    @Test
    public void containerPostedByAnotherMemberIsCachedHere() throws Exception {
        HazelcastInstance other = otherMember();
        Partner partner = new Partner();
        partner.setName("remote-partner-" + System.nanoTime());
        ContainerCacheMessage message = new ContainerCacheMessage(DistributedTitleMessage.UPDATE_CONTAINER_CACHE, 0, Long.MIN_VALUE, partner);
        Field sender = DistributedTitleMessage.class.getDeclaredField("sender");
        sender.setAccessible(true);
        sender.set(message, other.getCluster().getLocalMember().getSocketAddress());
        try {
            other.getTopic(TitleActivator.DISTRIBUTED_TITLE_TOPIC_NAME).publish(message);

            for (int i = 0; i < 100 && ContainerCache.getInstance().get(Long.MIN_VALUE) == null; i++) {
                Thread.sleep(100);
            }
            assertNotNull(ContainerCache.getInstance().get(Long.MIN_VALUE));
            assertEquals(partner.getName(), ContainerCache.getInstance().get(Long.MIN_VALUE).getContainerName());
        } finally {
            other.shutdown();
            ContainerCache.getInstance().remove(Long.MIN_VALUE);
        }
    }
}
