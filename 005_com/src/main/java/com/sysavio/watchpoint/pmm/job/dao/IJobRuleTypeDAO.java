/*
 * Looks up job rule types through a generic DAO base, either by workflow search criteria or by a
 * Hibernate Criteria that the caller builds.
 */
package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.DataAccessInterface;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

import org.hibernate.Criteria;

/**
 * Data access to the job rule types.
 */
public interface IJobRuleTypeDAO extends DataAccessInterface<RuleType, Long> {

    List<RuleType> findBySearchCriteria(SearchCriteria sc);

    /**
     * JobManager calls this with a name restriction to fetch one type by its lookup key.
     */
    RuleType findUniqueByCriteria(Criteria criteria);

    List<RuleType> findByCriteria(Criteria criteria);
}
