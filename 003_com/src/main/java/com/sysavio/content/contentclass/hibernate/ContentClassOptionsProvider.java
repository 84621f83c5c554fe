/*
 * Looks up the content classes that a user name can reach through that user's partner and returns
 * them as a map from id to name. The public lookup runs inside a transaction. It hands off to a
 * native SQL query on the Hibernate session bound to the current context, so a current session
 * must exist when it is called. Start and stop do no work.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.IContentClassOptionsProvider;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

public class ContentClassOptionsProvider implements IContentClassOptionsProvider {
		
	
	@Override
	public String getServiceName() {
		return "ContentClassOptionsProvider";
	}

	@Override
	public void start() {
		// do nothing		
	}

	@Override
	public void stop() {
		// do nothing		
	}

	@Override
	@Transactional
	public Map<Long, String> getContentClasses(String userName) {
		return fetchContentClasses(userName);

	}

	/**
	 * A partner whose partnertype is 0 joins every content class, whatever its link rows. Other
	 * partners join only the classes linked to them in pmm_content_class_partner. The OR can
	 * return the same class more than once, and the GROUP BY collapses those rows to one per ID
	 * and name.
	 */
	private String getContentClassQuery() {
		StringBuilder query = new StringBuilder();
		query.append("SELECT cc.ID, cc.name \r\n");
		query.append("FROM pmm_partner_users pu \r\n");
		query.append("JOIN pmm_partner p \r\n");
		query.append("ON(p.id_ = pu.partner_id) \r\n");
		query.append("LEFT JOIN pmm_content_class_partner ccp \r\n");
		query.append("ON(ccp.partner_id = pu.partner_id) \r\n");
		query.append("JOIN pmm_content_class cc \r\n");
		query.append("on(ccp.content_class_id = cc.id or p.partnertype = 0) \r\n");
		query.append("WHERE userName = ? AND cc.content_class_type_id in (0,2,3) \r\n");
		query.append("group by cc.ID, cc.name");
		return query.toString();
		
	}
	
	@SuppressWarnings("unchecked")
	private final Map fetchContentClasses(String userName) {
		Map results = new HashMap();
		String queryStr = getContentClassQuery();
        Session session = HibernateContext.getContext().getCurrentSession();
        SQLQuery query = session.createSQLQuery(queryStr);
        // Binds the user name to the query's only positional parameter, which is index 0.
        query.setString(0, userName);
        query.addScalar("ID", new LongType());
        query.addScalar("name", new StringType());
        List qr = query.list();
        Iterator it = qr.iterator();
        while(it.hasNext()) {
        	Object[] row = (Object[]) it.next();
        	Long id = (Long) row[0];
        	String name = (String) row[1];
        	// With the GROUP BY in place each ID appears once, so no entry in the map is
        	// overwritten.
        	results.put(id, name);
        }
        return results;
	}
}
