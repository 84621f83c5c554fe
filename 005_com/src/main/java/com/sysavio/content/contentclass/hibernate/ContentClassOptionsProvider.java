/*
 * Builds a map of content class id to name for the content classes a user can reach through their
 * partner memberships, using one native SQL query on the current Hibernate session. start and stop
 * do nothing, and no state is kept between calls.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.IContentClassOptionsProvider;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

public class ContentClassOptionsProvider implements IContentClassOptionsProvider {

    @Override
    public String getServiceName() {
        return "ContentClassOptionsProvider";
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Runs inside a transaction so that getCurrentSession has a session bound.
     */
    @Override
    @Transactional
    public Map<Long, String> getContentClasses(String userName) {
        Map<Long, String> results = new HashMap<>();
        String queryStr = getContentClassQuery();
        Session session = HibernateContext.getContext().getCurrentSession();
        // The query uses the JDBC-style positional parameter ?1, which is bound to the user name.
        NativeQuery query = session.createSQLQuery(queryStr);
        query.setParameter(1, userName); // Set userName parameter
        query.addScalar("ID", new LongType());
        query.addScalar("name", new StringType());
        List<Object[]> qr = query.list();

        // The GROUP BY returns each id once, so no entry in the map is overwritten.
        for (Object[] row : qr) {
            Long id = (Long) row[0];
            String name = (String) row[1];
            results.put(id, name);
        }
        return results;
    }

    private String getContentClassQuery() {
        // Each of the user's partners contributes the classes linked to it through
        // pmm_content_class_partner. A partner whose partnertype is 0 matches every content class.
        // Classes with content_class_type_id 1 are excluded.
        return "SELECT cc.ID, cc.name \r\n"
                + "FROM pmm_partner_users pu \r\n"
                + "JOIN pmm_partner p \r\n"
                + "ON(p.id_ = pu.partner_id) \r\n"
                + "LEFT JOIN pmm_content_class_partner ccp \r\n"
                + "ON(ccp.partner_id = pu.partner_id) \r\n"
                + "JOIN pmm_content_class cc \r\n"
                + "on(ccp.content_class_id = cc.id or p.partnertype = 0) \r\n"
                + "WHERE userName = ?1 AND cc.content_class_type_id <> 1 \r\n"
                + "group by cc.ID, cc.name";
    }
}
