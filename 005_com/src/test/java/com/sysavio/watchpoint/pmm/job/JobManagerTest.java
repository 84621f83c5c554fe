package com.sysavio.watchpoint.pmm.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.dao.hibernate.LocalDatabase;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.JobParameterConstants;
import com.sysavio.watchpoint.pmm.entities.JobRuleTypeConstants;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleType;

import java.util.Date;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Creates, lists and deletes a rule-set job of a context through the job manager, on the local
 * PostgreSQL database cms (skipped when it does not answer).
 */
public class JobManagerTest {

    @BeforeClass
    public static void start() throws Exception {
        LocalDatabase.start();
    }

    @AfterClass
    public static void stop() {
        LocalDatabase.stop();
    }

    @Test
    public void ruleSetJobIsCreatedListedAndDeleted() throws Exception {
        TransactionManager transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        Context context = new Context(ContainerType.SERVICE);
        transactionManager.begin();
        HibernateContext.getContext().getCurrentSession().save(context);
        transactionManager.commit();

        JobManager jobs = JobManager.getInstance();
        RuleType onDate = jobs.getRuleType(JobRuleTypeConstants.ONDATE_RULE);
        assertEquals(2, onDate.getParams().size());

        Job job = new Job();
        job.setName("nightly");
        job.setContext(context);
        Rule rule = new Rule();
        rule.setType(onDate);
        rule.setStartDate(new Date());
        rule.getParams().add(ruleParameter("2030-12-24", 1));
        rule.getParams().add(ruleParameter("10:00 PM", 2));
        job.setRule(rule);
        JobParameter ruleSet = new JobParameter();
        ruleSet.setName(JobParameterConstants.RULESET_ID);
        String ruleSetId = String.valueOf(System.nanoTime());
        ruleSet.setValue(ruleSetId);
        job.addJobParameter(ruleSet);
        assertTrue(jobs.createJob(job));

        List<Job> listed = jobs.getAllJobs(context.getId());
        assertEquals(1, listed.size());
        Job stored = listed.get(0);
        assertEquals("nightly", stored.getName());
        assertEquals(JobRuleTypeConstants.ONDATE_RULE, stored.getRule().getType().getName());
        assertEquals("10:00 PM", stored.getRule().getParams().get(JobRuleTypeConstants.ONDATE_TIME_INDEX).getValue());
        assertEquals(ruleSetId, stored.getJobParameter(JobParameterConstants.RULESET_ID).getValue());
        assertEquals(1, jobs.getAllJobs(ruleSetId).size());

        assertTrue(jobs.deleteJob(stored.getId()));
        assertTrue(jobs.getAllJobs(context.getId()).isEmpty());
        assertNull(jobs.getJob(stored.getId()));
    }

    private static RuleParameter ruleParameter(String value, int order) {
        RuleParameter parameter = new RuleParameter();
        parameter.setValue(value);
        parameter.setOrder(order);
        return parameter;
    }
}
