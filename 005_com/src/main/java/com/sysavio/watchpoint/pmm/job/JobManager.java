/*
 * Persists the containers' scheduled jobs through the Hibernate session of the current context and
 * mirrors each change into the job scheduling service found in the service registry. When that
 * service is not registered, only the database changes. Create and update first link the child
 * parameters to their owners, and every write is flushed before the scheduler is told, so the
 * scheduler only sees jobs the database accepted. Rule types are read through a DAO built on the
 * same session.
 */
package com.sysavio.watchpoint.pmm.job;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.JobParameterConstants;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.job.dao.IJobRuleTypeDAO;
import com.sysavio.watchpoint.pmm.job.dao.JobRuleTypeHDAO;
import com.sysavio.watchpoint.pmm.job.scheduling.IJobScheduleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Keeps the scheduled jobs of the containers and their rules in the database, and the triggers of
 * the "Job Scheduling service" in step with them when that service is registered.
 */
public class JobManager implements IJobManager {

    /**
     * The one shared instance; it keeps no per-call state, so every caller can use it.
     */
    private static final JobManager instance = new JobManager();

    private static final Logger logger = Logger.getLogger(JobManager.class);

    public static JobManager getInstance() {
        return instance;
    }

    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Looked up on every call, not cached, so registering or removing the service (as
     * JobActivator's start and stop do) takes effect at once. The callers treat null as "not
     * registered".
     */
    private IJobScheduleManager getScheduleManager() {
        return ServiceRegistry.getDefault().lookup(IJobScheduleManager.class);
    }

    /**
     * The job's parameters and rule parameters are stored with it, pointing at it.
     */
    private void linkChildren(Job job) {
        for (JobParameter parameter : job.getJobParams()) {
            parameter.setJob(job);
        }
        // job.getRule() must not be null here: a job without a rule fails with a
        // NullPointerException before anything is saved.
        for (RuleParameter parameter : job.getRule().getParams()) {
            parameter.setRule(job.getRule());
        }
    }

    @Override
    @Transactional
    public boolean createJob(Job job) {
        linkChildren(job);
        Session session = getSession();
        session.save(job);
        // Flushing before the scheduler call makes a failed insert throw here, so no trigger is
        // added for a job that was never stored.
        session.flush();
        logger.debug("Created job " + job.getId() + " (" + job.getName() + ")");
        IJobScheduleManager scheduleManager = getScheduleManager();
        if (scheduleManager != null) {
            scheduleManager.addSchedule(job);
        }
        // Always true; a failure reaches the caller as an exception, not as false.
        return true;
    }

    @Override
    @Transactional
    public Job getJob(long id) {
        // Null when no job has this id.
        return getSession().get(Job.class, id);
    }

    @Override
    @Transactional
    public boolean updateJob(Job job) {
        linkChildren(job);
        Session session = getSession();
        // merge returns the session's managed copy, and that copy, not the detached argument, is
        // what goes to the scheduler.
        Job merged = (Job) session.merge(job);
        session.flush();
        IJobScheduleManager scheduleManager = getScheduleManager();
        if (scheduleManager != null) {
            scheduleManager.updateSchedule(merged);
        }
        return true;
    }

    @Override
    @Transactional
    public boolean deleteJob(long id) {
        Session session = getSession();
        Job job = session.get(Job.class, id);
        // Unlike getJob, an unknown id throws instead of returning null or false.
        if (job == null) {
            throw new IllegalArgumentException("No job with id " + id);
        }
        session.delete(job);
        session.flush();
        IJobScheduleManager scheduleManager = getScheduleManager();
        if (scheduleManager != null) {
            // The removed entity is still held in memory and is handed on after its row is gone.
            scheduleManager.deleteSchedules(job);
        }
        return true;
    }

    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<Job> getAllJobs(long id) {
        // The id is the container context id that the named query filters on, not a job id.
        return getSession().getNamedQuery("Job.GetByContext").setParameter("contextId", id).list();
    }

    /**
     * The jobs that run the rule set of this id.
     */
    @Transactional
    @SuppressWarnings("unchecked")
    public List<Job> getAllJobs(String ruleSetId) {
        // Matches jobs that hold a parameter named RULESET_ID whose value equals ruleSetId.
        return getSession().getNamedQuery("Job.GetByParameter").setParameter("name", JobParameterConstants.RULESET_ID)
                .setParameter("value", ruleSetId).list();
    }

    @Override
    @Transactional
    public List<RuleType> getAllRuleTypes() {
        Session session = getSession();
        IJobRuleTypeDAO dao = new JobRuleTypeHDAO(session);
        // Ordered by id, so the list comes back in a stable order.
        return dao.findByCriteria(session.createCriteria(RuleType.class).addOrder(Order.asc("id")));
    }

    @Override
    @Transactional
    public RuleType getRuleType(String lookupKey) {
        Session session = getSession();
        IJobRuleTypeDAO dao = new JobRuleTypeHDAO(session);
        // The name is the rule type's lookup key, so the match is made on name.
        return dao.findUniqueByCriteria(session.createCriteria(RuleType.class).add(Restrictions.eq("name", lookupKey)));
    }

    /**
     * The rule types for jobs that are (true) or are not (false) associated with titles, as the job
     * page asks for them.
     */
    @Override
    @Transactional
    public List<RuleType> getRuleTypes(boolean state) {
        Session session = getSession();
        IJobRuleTypeDAO dao = new JobRuleTypeHDAO(session);
        // A type whose flag is null in the database matches neither true nor false, because SQL
        // equality never matches null.
        return dao.findByCriteria(session.createCriteria(RuleType.class).add(Restrictions.eq("titlesAssociated", state))
                .addOrder(Order.asc("id")));
    }
}
