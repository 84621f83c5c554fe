package com.sysavio.watchpoint.pmm.title.message;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * A stored master title's distribution status is aggregated from its site copies' statuses
 * (sites_distsitetitle) when the aggregation trigger for it arrives over RabbitMQ, on the started platform.
 */
public class DistributionStatusAggregationTest extends StartedPlatform {

    @Test
    public void triggerStoresTheAggregatedStatusOfTheSiteCopies() throws Exception {
        long id = TitleJobsTest.storeOfferTitle().getId();
        long copy;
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
            String status = null;
            for (int i = 0; i < 40 && status == null; i++) {
                Thread.sleep(250);
                status = query("select distribution_status from pmm_title where id_ = " + id);
            }
            assertEquals("DISTRIBUTED", status);
        } finally {
            try (Connection c = connect(); Statement s = c.createStatement()) {
                s.executeUpdate("delete from sites_distsitetitle where titleid = " + copy);
                s.executeUpdate("delete from pmm_title where id_ = " + copy);
            }
        }
    }

    private static String query(String sql) throws SQLException {
        try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms?currentSchema=wfs", "cms", "cms");
    }
}
