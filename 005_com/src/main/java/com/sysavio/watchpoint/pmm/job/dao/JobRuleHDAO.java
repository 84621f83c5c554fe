/*
 * Hibernate data access for Rule entities with Long keys, built on the generic HibernateDAO and
 * given either a caller-supplied Session or null as its session.
 */
package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

import org.hibernate.Session;

public class JobRuleHDAO extends HibernateDAO<Rule, Long> implements
		IJobRuleDAO {

	public JobRuleHDAO() {
		super(Rule.class, null);
	}

	public JobRuleHDAO(Session session) {
		super(Rule.class, session);
	}

	@Override
	public List<Rule> findBySearchCriteria(SearchCriteria sc) {
		return null;
	}

}
