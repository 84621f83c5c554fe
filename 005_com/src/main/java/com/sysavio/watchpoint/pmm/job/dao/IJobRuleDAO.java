package com.sysavio.watchpoint.pmm.job.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.DataAccessInterface;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

/**
 * Data access to the rules of the jobs.
 */
public interface IJobRuleDAO extends DataAccessInterface<Rule, Long> {

    List<Rule> findBySearchCriteria(SearchCriteria sc);
}
