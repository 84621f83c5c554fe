package com.sysavio.watchpoint.pmm.partner.dao;

import static org.junit.Assert.assertEquals;

import org.hibernate.Session;
import org.junit.Test;

/** The partner count and the unfiltered partner lists search with no criteria: all active partners. */
public class PartnerSearchSqlTest {

    @Test
    public void noCriteriaSearchesAllActivePartners() {
        PartnerSearchSqlMetadata sql = new PartnerHDAO((Session) null).composeSql(null, null, false, false, false);

        assertEquals("FROM Partner p WHERE p.isActive = true", sql.getSql().trim());
    }
}
