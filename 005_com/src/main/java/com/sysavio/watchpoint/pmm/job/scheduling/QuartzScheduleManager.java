package com.sysavio.watchpoint.pmm.job.scheduling;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.job.timers.ITimeRepresentation;
import com.sysavio.watchpoint.pmm.job.timers.TimerResult;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.IMediator;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzScheduleManager implements IJobScheduleManager,
		IColleague {

	/** Attributes that are maintained by the singleton. */
	private static IJobScheduleManager instance;

	/** The scheduler from the Quartz job scheduling framework. */
	private Scheduler scheduler;

	/** Some class variables. */
	private static String SERVICE_NAME = "Job Scheduling service";

	/** All quartz jobs will be scheduled with this group name. */
	public static String JOB_GROUP_NAME = "Workflow PMM Jobs";
	private static String TRIGGER_PREFIX = "TRIGGER";
	private static String TRIGGER_JOBID_DELIMETER = "_";

	/** Number of threads in the thread factory. */
	private static int THREAD_FACTORY_THREAD_COUNT = 1;

	/** Properties filename containing configuration for the job scheduler. */
	private static String JOB_PROPERTIES_FILENAME = "com/sysavio/watchpoint/pmm/job/scheduling/job.quartz.properties";

	/** Control attributes. */
	private boolean isTemplateServiceStarted;
	private boolean isStarted;

	/** Instrumentation logger. */
	private static final Logger logger = Logger
			.getLogger(QuartzScheduleManager.class);

	/**
	 * The default constructor has been marked private as this is a singleton.
	 */
	private QuartzScheduleManager() {
		// The constructor registers itself with the mediator, so the first getInstance() call is
		// what subscribes it to service events.
		IMediator mediator = DefaultMediator.getInstance();
		mediator.register(this);
	}

	/**
	 * This is a singleton implementation so the first call to the method will
	 * instantiate the class and every subsequent call will just return the
	 * instantiated instance.
	 * 
	 * @return
	 */
	public synchronized static IJobScheduleManager getInstance() {
		if (instance == null) {
			instance = new QuartzScheduleManager();
		}

		return instance;
	}

	public Scheduler getScheduler() {
		return this.scheduler;
	}

	/**
	 * Converts a job model object into an instance of quartz's job, trigger
	 * combination.
	 * 
	 * @param job
	 */
	@Transactional
	public synchronized void addSchedule(Job job) {
		// The job id is the only key for the Quartz job. deleteSchedules and updateSchedule look
		// it up by this same string.
		String jobName = Long.toString(job.getId());

		Date jobEndDate = job.getRule().getEndDate();

		try {
			Class<?> callbackClass = Class.forName(job.getRule()
					.getCallbackClass());
			JobDetail jobDetail = new JobDetail(jobName, JOB_GROUP_NAME,
					callbackClass);

			// Set the job persistence to durable. A durable job is not
			// deleted when the last trigger associated with it goes away.
			jobDetail.setDurability(true);

			// Store and other metadata associated with that job can be
			// reconstructed when the application restarts.
			jobDetail.setRequestsRecovery(true);

			// We do not want the job to be persisted in a table.
			jobDetail.setVolatility(true);
			jobDetail.setJobDataMap(buildJobDataMap(job));

			SimpleTrigger trigger = null;

			// Get the trigger fields.
			String triggerName = TRIGGER_PREFIX + TRIGGER_JOBID_DELIMETER
					+ job.getId();

			// Get the time object from the underlying rule params.
			Class<?> timerClass = Class.forName(job.getRule().getTimeClass());
			// The timer class needs a public no-argument constructor. Its result decides between a
			// one-time trigger and a periodic one.
			ITimeRepresentation timer = (ITimeRepresentation) timerClass
					.newInstance();
			TimerResult result = (TimerResult) timer.getTime(job.getRule()
					.getType().getParams(), job.getRule().getParams(), job
					.getRule().getStartDate());
			if (result == null) {
				String errorMsg = "Error while getting time from timer class. Result is null.";
				throw new RuntimeException(errorMsg);
			}

			// Differentiate between a one time job and periodic job.
			if (result.getIsPeriodic()) {
				logger.info("Setting a periodic job starting at: "
						+ result.getStartDate() + " every "
						+ result.getRepeatInterval() + " msec.");
				// The trigger repeats indefinitely at the interval from the timer, in
				// milliseconds, until the rule's end date. If that end date is null, the trigger
				// has no end.
				trigger = new SimpleTrigger(triggerName, JOB_GROUP_NAME,
						jobName, JOB_GROUP_NAME, result.getStartDate(),
						jobEndDate, SimpleTrigger.REPEAT_INDEFINITELY, result
								.getRepeatInterval());
			} else {
				logger.info("Setting a one time job for date: "
						+ result.getStartDate());
				trigger = new SimpleTrigger(triggerName, JOB_GROUP_NAME, result
						.getStartDate());
				trigger.setJobName(jobName);
				trigger.setJobGroup(JOB_GROUP_NAME);
			}

			// Misfire instruction 4 is a raw Quartz constant, and it applies to both the one-time
			// and the periodic trigger.
			trigger
					.setMisfireInstruction(4);

			// We do not want the trigger to be persisted in a table.
			trigger.setVolatility(true);

			trigger.addTriggerListener(MissedTriggerListener.NAME);

			// The replace flag is true, so a stored job with the same id and group is overwritten;
			// the trigger name still has to be unused. The job is stored before the trigger
			// because the trigger refers to it by name and group.
			scheduler.addJob(jobDetail, true);
			scheduler.scheduleJob(trigger);

			logger.info("Done scheduling job: " + jobDetail.getName());

		} catch (SchedulerException se) {
			String errorMsg = "Error while scheduling job: " + se.toString();
			throw new RuntimeException(errorMsg, se);
		} catch (InstantiationException e1) {
			String errorMsg = "Error while instantiating timer class: "
					+ e1.toString();
			throw new RuntimeException(errorMsg, e1);
		} catch (IllegalAccessException e2) {
			String errorMsg = "Error while accessing timer class: "
					+ e2.toString();
			throw new RuntimeException(errorMsg, e2);
		} catch (ClassNotFoundException e3) {
			String errorMsg = "Error while loading timer class: "
					+ e3.toString();
			throw new RuntimeException(errorMsg, e3);
		} catch (IllegalArgumentException e4) {
			String errorMsg = "Error while passing arguments for job/trigger: "
					+ e4.toString();
			throw new RuntimeException(errorMsg, e4);
		}

	}

	/**
	 * Deletes the scheduled job for the input job.
	 * 
	 * @param job
	 */
	@Transactional
	public synchronized void deleteSchedules(Job job) {
		try {
			String jobName = Long.toString(job.getId());
			// Deleting an unknown job is an error and is not skipped. This also makes
			// updateSchedule fail for jobs that were never scheduled.
			if (scheduler.getJobDetail(jobName, JOB_GROUP_NAME) == null) {
				String errorMsg = "Scheduler did not find job: " + jobName
						+ " hence cannot delete it.";
				throw new RuntimeException(errorMsg);
			}

			scheduler.deleteJob(jobName, JOB_GROUP_NAME);

		} catch (SchedulerException e) {
			throw new RuntimeException("Error while deleting job: "
					+ job.getId() + ":", e);
		}
	}

	/**
	 * Update an existing job's associated titles, rule etc.
	 * 
	 * @param job
	 */
	@Transactional
	public synchronized void updateSchedule(Job job) {
		String jobName = Long.toString(job.getId());
		try {
			JobDetail detail = scheduler.getJobDetail(jobName, JOB_GROUP_NAME);
			if (detail == null) {
				String errorMsg = "Job: " + jobName + " does not exist.";
				throw new RuntimeException(errorMsg);
			}

			// We cannot update a job instance. We have to delete the
			// scheduled job and add it again.
			Trigger[] triggers = scheduler.getTriggersOfJob(jobName, JOB_GROUP_NAME);
			deleteSchedules(job);
			try {
				addSchedule(job);
			} catch (RuntimeException re) {
				scheduler.addJob(detail, true);
				for (Trigger t : triggers) {
					scheduler.scheduleJob(t);
				}
				throw re;
			}

		} catch (Exception e) {
			throw new RuntimeException("Error while updating job schedule: ", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.workflow.core.service.IService#getServiceName()
	 */
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Starts the scheduler.
	 */
	public void start() {

		// Both flags are read under the lock. Start proceeds only after receive() has seen the
		// template loader's STARTED event; calls before that return without doing anything.
		synchronized (this) {

			/**
			 * If the template loading service has not yet started we will not
			 * allow the PMM scheduling backend to start.
			 */
			if (!this.isTemplateServiceStarted) {
				return;
			} else if (this.isStarted) {
				return;
			}

			// At this point we know the template loading service was started
			// and we havent started yet, make sure this context is set to true.
			this.isStarted = true;
		}

		try {
			// Retrieve a scheduler from schedule factory.

			SchedulerFactory sf = new StdSchedulerFactory(
					JOB_PROPERTIES_FILENAME);
			scheduler = sf.getScheduler();
			if (scheduler == null) {
				String errorMsg = "Could not get scheduler from quartz scheduler factory.";
				throw new RuntimeException(errorMsg);
			}

			logger.debug("Will start the scheduler");

			// Start the scheduler to allow for triggers to go off at the
			// scheduled time. The start is done on a separate thread of a
			// scheduled executor service.
			Callable<Scheduler> starterThread = new Callable<Scheduler>() {
				public Scheduler call() throws Exception {
					// The listener must be registered before start(), because addSchedule attaches
					// every trigger to MissedTriggerListener.NAME. The null check keeps a second
					// registration off a reused scheduler.
					if (scheduler
							.getTriggerListener(MissedTriggerListener.NAME) == null) {
						MissedTriggerListener triggerListener = new MissedTriggerListener();
						scheduler.addTriggerListener(triggerListener);
					}

					scheduler.start();
					logger
							.debug("There you go. Started the Quartz standard scheduler.");

					return scheduler;
				}
			};

			// A new single-thread executor is created on each start and shut down once its task is
			// queued. Its only work is the one task scheduled with zero delay.
			ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
					THREAD_FACTORY_THREAD_COUNT);
			executor.schedule(starterThread, 0, TimeUnit.MILLISECONDS);
			executor.shutdown();

		} catch (SchedulerException e) {
			throw new RuntimeException("Error while getting/starting scheduler: ", e);
		}
	}

	/**
	 * Stops the scheduler, waiting for running jobs to complete.
	 */
	public void stop() {
		try {
			// This waits for executing jobs to finish. It throws a NullPointerException if start()
			// never got past the template-service check, because the scheduler is still null then.
			scheduler.shutdown(true);
			synchronized (this) {
				this.isStarted = false;
			}
		} catch (SchedulerException e) {
			throw new RuntimeException("Error while stopping scheduler: ", e);
		}
	}

	/**
	 * This method returns an array of names of all the jobs that are scheduled.
	 * 
	 * @return
	 */
	public String[] getAllScheduledJobNames() {
		try {
			return scheduler.getJobNames(JOB_GROUP_NAME);
		} catch (SchedulerException e) {
			logger.error("Error while getting scheduled job names: ", e);
			// On a scheduler error this returns null, not an empty array, so callers must check
			// for null.
			return null;
		}
	}

	/**
	 * Returns number of jobs executed so far.
	 * 
	 * @return
	 */
	public int getExecutedJobCount() {
		try {
			return this.scheduler.getMetaData().getNumberOfJobsExecuted();
		} catch (SchedulerException e) {
			logger.error("Error while getting executed job count: ", e);
			// A scheduler error reports zero, which looks the same as a scheduler that has
			// executed nothing.
			return 0;
		}
	}

	/**
	 * Utility method to build a job data map from the job metadata from the
	 * input job object.
	 * 
	 * @param job
	 * @return
	 */
	private JobDataMap buildJobDataMap(Job job) {
		JobDataMap jobDataMap = new JobDataMap();
		jobDataMap.put(JobScheduleInfoConstants.JOB_NAME, job.getName());
		jobDataMap.put(JobScheduleInfoConstants.CONTEXTID, job.getContext().getId());

		/**
		 * Set the job parameters as a deep copy of the job's parameters.
		 */
		List<JobParameter> jobParams = cloneJobParams(job.getJobParams());
		jobDataMap.put(JobScheduleInfoConstants.JOB_PARAMETERS, jobParams);

		/**
		 * Add job specific params. Some jobs do not have a priority and
		 * selectedTemplateName associated with them at scheduling time.
		 */
		if (job.getPriority() != null) {
			jobDataMap.put(JobScheduleInfoConstants.JOB_PRIORITY, job
					.getPriority().toString());
			jobDataMap.put(JobScheduleInfoConstants.JOB_SELECTED_TEMPLATE_NAME,
					job.getTemplateName());
		}

		/**
		 * Set the job rule attributes, with a deep copy of the rule
		 * parameters.
		 */
		jobDataMap.put(JobScheduleInfoConstants.JOB_RULE_NAME, job.getRule()
				.getType().getName());
		List<RuleParameter> ruleParams = cloneRuleParams(job.getRule()
				.getParams());
		jobDataMap.put(JobScheduleInfoConstants.JOB_RULE_PARAMETERS, ruleParams);

		/**
		 * Set the rest of the job fields that are needed for execution.
		 */
		jobDataMap.put(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES,
				job.isTitleAssociated());
		// This key is a string literal, not a JobScheduleInfoConstants entry, so readers must use
		// the same literal.
		jobDataMap.put("scheduleOnly", Boolean
				.valueOf(job.isScheduleOnly()));

		return jobDataMap;
	}

	/**
	 * Utility method to clone rule parameter list.
	 * 
	 * @param params
	 * @return
	 */
	private List<RuleParameter> cloneRuleParams(List<RuleParameter> params) {
		List<RuleParameter> clonedParams = new ArrayList<RuleParameter>();
		for (RuleParameter p : params) {
			RuleParameter param = new RuleParameter();
			param.setId(p.getId());
			param.setOrder(p.getOrder());
			param.setValue(p.getValue());
			clonedParams.add(param);
		}

		return clonedParams;
	}

	/**
	 * Utility method to clone job parameter list.
	 * 
	 * @param jobParams
	 */
	private List<JobParameter> cloneJobParams(List<JobParameter> jobParams) {
		List<JobParameter> clonedParams = new ArrayList<JobParameter>();
		for (JobParameter p : jobParams) {
			JobParameter param = new JobParameter();
			param.setId(p.getId());
			param.setName(p.getName());
			param.setValue(p.getValue());
			clonedParams.add(param);
		}

		return clonedParams;
	}

	/**
	 * Returns the name of this colleague. This class is an event sink for the
	 * workflow subsystem and listens to events that can start the scheduler.
	 */
	public String getColleagueName() {
		return "com.sysavio.watchpoint.pmm.job.QuartzScheduleManager";
	}

	/**
	 * Occasionally, colleagues must be sequenced in a manner that makes sense
	 * to the context in which a mediator is operating. ColleaguePriority is an
	 * enumerated value that can be used in that manner.
	 */
	public ColleaguePriority getColleaguePriority() {
		return ColleaguePriority.NORMAL;
	}

	/**
	 * When the mediator dispatches an event using its notify method, the
	 * registered colleagues will be notified. Implement this method so that
	 * your colleague can receive event notifications.
	 * 
	 * @param event
	 *            The event.
	 */
	public void receive(WorkflowEvent event) {
		// If this is a service event, filter for the service...
		if (event instanceof ServiceEvent) {
			ServiceEvent se = (ServiceEvent) event;
			String servicename = se.getService().getServiceName();

			// The template loading service has started, so this service is
			// ready to start.
			if ("Template Loader Service".equals(servicename)
					&& (se.getEvent() == ServiceEvents.STARTED)) {

				// Synchronize on this object to ensure only one thread updates
				// this variable at a time.
				synchronized (this) {
					this.isTemplateServiceStarted = true;
				}
				this.start();
			}
		}
	}
}
