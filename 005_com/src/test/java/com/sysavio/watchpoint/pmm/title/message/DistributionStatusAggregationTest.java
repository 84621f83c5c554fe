/*
 * Checks two paths of the distribution status aggregation on the running platform. The first
 * writes a site copy of a stored master title straight into PostgreSQL, sends the aggregation
 * trigger through the registered producer service, and polls the master row until its status has
 * been written. The second builds its own consumer, with a channel proxy that records acks and a
 * producer proxy that does nothing. It feeds that consumer one event and checks that the next
 * trigger check acknowledges the event's delivery tag. Afterwards the test unregisters its
 * consumer and registers again the one the registry held before.
 */
package com.sysavio.watchpoint.pmm.title.message;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.rabbitmq.client.Channel;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.messaging.support.MessageBuilder;

/**
 * A stored master title's distribution status is aggregated from its site copies' statuses
 * (sites_distsitetitle) when the aggregation trigger for it arrives over RabbitMQ, on the started platform.
 */
public class DistributionStatusAggregationTest extends StartedPlatform {

    @Test
    public void triggerStoresTheAggregatedStatusOfTheSiteCopies() throws Exception {
        // The master title comes from TitleJobsTest. Only the copy row and its site status are
        // removed afterwards.
        long id = TitleJobsTest.storeOfferTitle().getId();
        long copy;
        // The insert hands back the new row's id through RETURNING, so it runs as a query and its
        // one row is read. originaltitle_id ties the copy to the master title whose status is
        // aggregated.
        try (Connection c = connect(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("insert into pmm_title (titlestatusid, originaltitle_id) values (1, " + id + ") returning id_")) {
            rs.next();
            copy = rs.getLong(1);
            // a copy's status on its site: DistributionStatus.DISTRIBUTED
            s.executeUpdate("insert into sites_distsitetitle (titleid, siteid, status) values (" + copy + ", 1, 4)");
        }
        try {
            ((IAggregateDistributionStatusProducer) ServiceRegistry.getDefault().lookup("aggregate.distribution.status.service"))
                    .sendAggregateDistributionStatusUpdateMessage(id);
            // The status is written asynchronously, so the master row is polled up to 40 times,
            // 250 ms apart (about 10 seconds). Polling stops at the first non-null status.
            String status = null;
            for (int i = 0; i < 40 && status == null; i++) {
                Thread.sleep(250);
                status = query("select distribution_status from pmm_title where id_ = " + id);
            }
            assertEquals("DISTRIBUTED", status);
        } finally {
            // The clean-up runs in finally, so a timeout or a failed assertion still removes the
            // copy. The site row goes before the title row it refers to.
            try (Connection c = connect(); Statement s = c.createStatement()) {
                s.executeUpdate("delete from sites_distsitetitle where titleid = " + copy);
                s.executeUpdate("delete from pmm_title where id_ = " + copy);
            }
        }
    }

    @Test
    public void forwardedEventIsAckedWithoutWaitingForAnotherEvent() throws Exception {
        // The consumer registered by the platform is kept here so it can be registered again once
        // the test's own consumer is done.
        Service platformConsumer = ServiceRegistry.getDefault().lookup(AggregateDistributionStatusConsumer.SERVICE_NAME);
        List<Object> acked = new ArrayList<>();
        // The first argument of basicAck is the delivery tag, so acked collects the tags in the
        // order the consumer acknowledges them.
        Channel channel = (Channel) stub(Channel.class, "basicAck", acked);
        // Overriding the producer getter keeps the forwarded event inside the test: the proxy
        // records nothing and returns null for every call.
        AggregateDistributionStatusConsumer consumer = new AggregateDistributionStatusConsumer() {
            @Override
            protected IAggregateDistributionStatusProducer getAggregateDistributionStatusProducer() {
                return (IAggregateDistributionStatusProducer) stub(IAggregateDistributionStatusProducer.class, "", null);
            }
        };
        try {
            // The cluster proxy answers true to isMaster, so this consumer acts as the master when
            // it checks for events to forward.
            consumer.setHzcs((IClusterService) stub(IClusterService.class, "isMaster", null));
            // an event of master title 5, old enough to be forwarded at the next check
            consumer.receiveDistributionStatus(MessageBuilder.withPayload("5 0").setHeader(AmqpHeaders.DELIVERY_TAG, 9L).build(), channel);
            // The check is called directly rather than left to the scheduler. The ack must
            // therefore follow the forwarding of this one event, not the arrival of a later one.
            consumer.sendDistributionStatusTriggerEvent();
            // Exactly one ack is expected, and it carries the delivery tag 9 that was set on the
            // message header.
            assertEquals(Collections.singletonList(9L), acked);
        } finally {
            // shutdownNow stops the consumer's periodic task so it does not run on after the test.
            consumer.scheduler.shutdownNow();
            ServiceRegistry.getDefault().unregister(consumer);
            if (platformConsumer != null) {
                ServiceRegistry.getDefault().register(AggregateDistributionStatusConsumer.SERVICE_NAME, platformConsumer);
            }
        }
    }

    /** A stand-in that answers true to isMaster and records the first argument of the named method. */
    private static Object stub(Class<?> type, String recorded, List<Object> calls) {
        // Every method goes through the same handler. The first argument is recorded only for the
        // named method and only when a list is given. The result is TRUE for isMaster and null for
        // anything else, so a method with another primitive result would fail on unboxing.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals(recorded) && calls != null) {
                calls.add(args[0]);
            }
            return method.getName().equals("isMaster") ? Boolean.TRUE : null;
        });
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row. A column
     * that is SQL NULL also gives null, which keeps the polling loop going.
     */
    private static String query(String sql) throws SQLException {
        try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Each call opens a new connection to the local cms database with the wfs schema, and the
     * caller closes it.
     */
    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms?currentSchema=wfs", "cms", "cms");
    }
}
