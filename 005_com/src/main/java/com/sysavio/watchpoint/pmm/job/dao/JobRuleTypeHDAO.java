/*
 * Hibernate data access for RuleType entities with Long keys, built on the generic HibernateDAO.
 * The single-result and list Criteria lookups are overridden only to delegate unchanged to the
 * parent, so their results come straight from HibernateDAO.
 */
package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;

public class JobRuleTypeHDAO extends HibernateDAO<RuleType, Long> implements
		IJobRuleTypeDAO {

	public JobRuleTypeHDAO() {
		super(RuleType.class, null);
	}

	public JobRuleTypeHDAO(Session session) {
		super(RuleType.class, session);
	}

	@Override
	public List<RuleType> findBySearchCriteria(SearchCriteria sc) {
		return null;
	}

	@Override
	public RuleType findUniqueByCriteria(Criteria criteria) {
		return super.findUniqueByCriteria(criteria);
	}

	@Override
	public List<RuleType> findByCriteria(Criteria criteria) {
		return super.findByCriteria(criteria);
	}

}
