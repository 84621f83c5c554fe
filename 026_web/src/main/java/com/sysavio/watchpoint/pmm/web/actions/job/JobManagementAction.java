/*
 * Backs the job create/edit pages as a Struts DispatchAction, with each public method handling one
 * request on the shared JobForm. The show methods fill the form from the cached container for the
 * form's context id. getJob copies a stored Job into the form. createJob and updateJob build or
 * change a Job from the form and save it through JobManager, then choose a forward by entity type.
 * A job either runs a template, with parameters sent as a comma-joined name string plus a value
 * array matched by position, or a rule set stored as a RULESET_ID job parameter. Its Rule carries
 * type, ordered parameters, dates, timer class and callback class.
 */
package com.sysavio.watchpoint.pmm.web.actions.job;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.JobParameterConstants;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Rule;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.conf.RuleTypeInfoLoader;
import com.sysavio.watchpoint.pmm.job.ui.JobUIConstants;
import com.sysavio.watchpoint.pmm.job.util.RuleCallbackClassFinder;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.watchpoint.pmm.util.IContextManager;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobParameterForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.RuleParameterForm;
import com.sysavio.watchpoint.pmm.web.util.JobFormPopulator;
import com.sysavio.watchpoint.pmm.web.validators.JobValidator;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts Action class to perform the server task related to Job forms like performing create or update of a job.
 * 
 */
public class JobManagementAction extends DispatchAction {
	/** Variable for logging purpose */
	private Logger logger = Logger.getLogger(JobManagementAction.class);

	/** Variable to hold forward for create job form. */
	private static String CREATEJOB = "createJob";
	/** Variable to hold forward for success message. */
	private static String POST_CREATE_UPDATE = "postCreateUpdate";

	/**
	 * Forward used after a create or update on a SITE entity when the job is schedule-only.
	 */
	private static final String SITE_TIMER_POST_CREATE_UPDATE = "siteTimerPostCreateUpdate";

	/** Variable to hold forward for success message. */
	private static String SITE_POST_CREATE_UPDATE = "sitePostCreateUpdate";

	/** Variable to hold service name of cache service which holds containers info */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	/**
	 * Joins template parameter names into the form's single jobParamNames string;
	 * createJobParameters and updateJobParameters split on it again.
	 */
	private static String PARAMETER_NAME_DELIMETER = ",";

	/**
	 * Pattern for the start and end date text in the form; getStartDate and getEndDate parse with
	 * it strictly.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Sentinel returned by getParameterIndex and getVariableIndex when no name matches.
	 */
	private static int INVALID_INDEX = -1;

	/**
	 * getJob splits a rule date's toString at this character and keeps the first token as the
	 * form's date text.
	 */
	private static String SPACE = " ";

	/**
	 * Value that setParameterValue stores for an empty TIME rule parameter.
	 */
	private static String DEFAULT_TIME = "12:00 am";

	/** Default name prefix of timer jobs */
	private static String DEFAULT_TIMER_JOB_NAME = "Timer_";

	/**
	 * Dispatch method for showJobPage
	 */
	public ActionForward showJobPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobForm jobform = (JobForm) form;
		long contextId = jobform.getContextId();
		logger.debug("ContextId: " + contextId);
		// The container comes from the named cache service by the form's context id and supplies
		// the entity id, name and type.
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		IContainer container = containerCache.get(contextId);
		jobform.setEntityId(container.getContainerId());
		jobform.setEntityName(container.getContainerName());
		ContainerType containerType = container.getContainerType();
		// A partner whose PartnerType is SELF is shown as entity type SELF; every other container
		// shows its container type.
		if (containerType == ContainerType.PARTNER) {
			PartnerType partnerType = ((Partner) container).getType();
			if (partnerType == PartnerType.SELF) {
				jobform.setEntityType(partnerType.toString());
			} else {
				jobform.setEntityType(container.getContainerType().toString());
			}
		} else {
			jobform.setEntityType(container.getContainerType().toString());
		}
		// New jobs start as title-associated rule-set jobs rather than template runs.
		jobform.setIsAssociatedWithTitles("true");
		jobform.setRunTemplate(false);

		JobFormPopulator.setRequiredInfoInForm(jobform);
		// Must follow setIsAssociatedWithTitles, because the default rule type is the first one
		// returned for that flag.
		setSelectedRuleTypeToDefault(jobform);
		return mapping.findForward(CREATEJOB);
	}

	/**
	 * Dispatch method for getTemplateParameter
	 */
	public ActionForward getTemplateParameters(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobForm jobform = (JobForm) form;
		String templateName = jobform.getSelectedTemplate();
		// Takes the variables of the template picked in the form; their mapped names become
		// jobParamNames in the next call.
		Collection<TaskVariable> variables = JobFormPopulator.getTemplateParameters(templateName);
		setJobParamNames(variables, jobform);
		List<JobParameterForm> jobParameters = JobFormPopulator.prepareJobParameterForm(variables, null);
		jobform.setParams(jobParameters);
		// Clears the old values so values entered for an earlier template are not paired by
		// position with the new names.
		jobform.setValue(null);

		JobFormPopulator.setRequiredInfoInForm(jobform);
		return mapping.findForward(CREATEJOB);
	}

	/**
	 * Dispatch method for getScheduleRulesAndMenu
	 */
	public ActionForward getScheduleRulesAndMenu(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobForm jobform = (JobForm) form;
		// Blanks the rule parameter value and both dates so nothing from the earlier selection
		// carries over to the default rule type.
		jobform.setRuleParamValue(null);
		jobform.setJobStartDate("");
		jobform.setJobEndDate("");
		JobFormPopulator.setRequiredInfoInForm(jobform);
		setSelectedRuleTypeToDefault(jobform);
		return mapping.findForward(CREATEJOB);
	}

	/**
	 * <p>
	 * Dispatch method for getJob. Loads an existing job into the job form.
	 * </p>
	 */
	public ActionForward getJob(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobForm jobform = (JobForm) form;
		IJobManager jobMgr = JobManager.getInstance();
		// The job is reloaded by the id the form posted; the form fields below are all overwritten
		// from it.
		Job job = jobMgr.getJob(jobform.getId());

		jobform.setId(job.getId());
		jobform.setContextId(job.getContext().getId());
		ContainerType type = job.getContext().getContainerType();
		// Entity type of job is set to self if container is partner and partner type is self.
		if (type == ContainerType.PARTNER) {
			PartnerType pType = ((Partner) job.getContext().getContainer()).getType();
			if (pType == PartnerType.SELF) {
				jobform.setEntityType(PartnerType.SELF.toString());
			} else {
				jobform.setEntityType(job.getContext().getContainerType().toString());
			}
		} else {
			jobform.setEntityType(job.getContext().getContainerType().toString());
		}
		jobform.setEntityId(job.getContext().getContainer().getContainerId());
		jobform.setEntityName(job.getContext().getContainer().getContainerName());
		jobform.setName(job.getName());
		jobform.setIsAssociatedWithTitles(Boolean.toString(job.getRule().getType().getTitlesAssociated()));
		String jobRuleTypeName = job.getRule().getType().getName();
		// Only rule types that allow a start date get one in the form.
		if (JobValidator.startDateAllowed(jobRuleTypeName)) {

			// The first space-separated token of the stored date's text is used as the form's
			// start date.
			String[] start = job.getRule().getStartDate().toString().split(SPACE);
			jobform.setJobStartDate(start[0]);
			// A start date already in the past is shown as today's date in DATE_FORMAT.
			if (JobValidator.isDateInPast(start[0], DATE_FORMAT)) {
				Calendar cal = Calendar.getInstance();
				Date today = cal.getTime();
				SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
				String todayStr = fmt.format(today);
				jobform.setJobStartDate(todayStr);
			}
		}

		if (JobValidator.endDateAllowed(jobRuleTypeName)) {
			// The end date is optional; when it is null the form's end date is left as it was.
			if (job.getRule().getEndDate() != null) {
				String[] end = job.getRule().getEndDate().toString().split(SPACE);
				jobform.setJobEndDate(end[0]);
			}
		}

		setTemplateOrRuleSetInfoInForm(job, jobform);
		JobFormPopulator.setRequiredInfoInForm(jobform);
		// Set after setRequiredInfoInForm and before setJobRuleValueInfo, which reads the form's
		// rule parameter list for this rule type name.
		jobform.setSelectedRuleType(job.getRule().getType().getName());
		setJobRuleValueInfo(job, jobform);

		// Converts stored parameter names to display names; createJob and updateJob turn them back
		// with the setInternalName methods before saving.
		JobFormPopulator.setDisplayNameJobRuleParameters(job, jobform);
		JobFormPopulator.setDisplayNameJobParameters(job, jobform);

		jobform.setScheduleOnly(job.isScheduleOnly());

		return mapping.findForward(CREATEJOB);
	}

	/**
	 * Dispatch method for createJob.
	 */
	public ActionForward createJob(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobForm jobform = (JobForm) form;
		IJobManager jobMgr = JobManager.getInstance();
		IContextManager ctxMgr = ContextManager.getInstance();
		Job job = new Job();
		job.setName(jobform.getName());
		Context context = ctxMgr.getContext(jobform.getContextId());
		job.setContext(context);
		// Refreshes the form's entity id from the context so the post-save page shows the right
		// container.
		jobform.setEntityId(context.getContainer().getContainerId());

		// The helper branches on job.getId() == 0 to tell a new job from a stored one.
		setTemplateOrRuleSetInfoInJob(job, jobform);

		job.setRule(createRule(jobform));
		job.setScheduleOnly(jobform.isScheduleOnly());

		// Display names in the form are turned into internal names before the job is saved.
		JobFormPopulator.setInternalNameJobParameters(job, jobform);
		JobFormPopulator.setInternalNameJobRuleParameters(job, jobform);

		// A failed save does not propagate: a failure flag is put on the request, the error is
		// logged, and the same forward is chosen as on success.
		try {
			jobMgr.createJob(job);
			jobform.setId(job.getId());
			request.setAttribute(JobUIConstants.JOB_CREATION_SUCCESSFUL, JobUIConstants.JOB_CREATION_SUCCESSFUL);
		} catch (Exception e) {
			request.setAttribute(JobUIConstants.JOB_CREATION_FAILED, JobUIConstants.JOB_CREATION_FAILED);
			logger.error("Error while creating job: ", e);
		}
		// The tab attribute tells the result page which modify tab to use; PARTNER and SERVICE are
		// matched ignoring case.
		if (jobform.getEntityType().equalsIgnoreCase(EntityType.PARTNER.toString())) {
			request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
		} else if (jobform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString())) {
			request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");
		}
		// SITE jobs go back to a site page, which depends on whether the job is schedule-only, and
		// the form stops listing schedule-only jobs.
		if (jobform.getEntityType().equals(EntityType.SITE.toString())) {
			jobform.setIncludeScheduleOnlyJobs(false);
			if (jobform.isScheduleOnly()) {
				return mapping.findForward(SITE_TIMER_POST_CREATE_UPDATE);
			}
			return mapping.findForward(SITE_POST_CREATE_UPDATE);
		} else {
			return mapping.findForward(POST_CREATE_UPDATE);
		}
	}

	/**
	 * private method to set ruleset or template info to a job from job form
	 * 
	 * @param job
	 *            Job object the info is set into.
	 * @param jobform
	 *            JobForm object holding the info.
	 */
	private void setTemplateOrRuleSetInfoInJob(Job job, JobForm jobform) {
		// In template mode the priority and template name are taken from the form, and the
		// parameters come from jobParamNames and the value array.
		if (jobform.getRunTemplate()) {
			job.setPriority(ProcessPriority.valueOf(jobform.getSelectedPriority()));
			job.setTemplateName(jobform.getSelectedTemplate());
			// set job parameters.
			if (job.getId() == 0) {
				// A new job gets a fresh list holding one parameter per name, with the value at
				// the same index.
				job.setJobParams(createJobParameters(job, jobform.getJobParamNames(), jobform.getValue()));
			} else {
				// A stored job's list is updated in place. Parameters whose names are not in the
				// template list are removed, including RULESET_ID, so
				// setTemplateOrRuleSetInfoInForm will then read the job as a template job.
				updateJobParameters(job, jobform.getJobParamNames(), jobform.getValue());
			}
		} else {
			JobParameter p = null;
			// A stored job's RULESET_ID parameter is overwritten; a new job, or one that ran a
			// template until now, gets one.
			if (job.getId() != 0) {
				p = job.getJobParameter(JobParameterConstants.RULESET_ID);
			}
			if (p == null) {
				p = new JobParameter();
				p.setName(JobParameterConstants.RULESET_ID);
				p.setJob(job);
				job.addJobParameter(p);
			}
			p.setValue(jobform.getSelectedRuleSetId());
		}
	}

	/**
	 * The mode is inferred from the job alone: with no RULESET_ID parameter the job is treated as
	 * a template run.
	 */
	private void setTemplateOrRuleSetInfoInForm(Job job, JobForm jobForm) {
		JobParameter ruleSetParameter = job.getJobParameter(JobParameterConstants.RULESET_ID);
		boolean runTemplate = ruleSetParameter == null;
		if (runTemplate) {
			jobForm.setRunTemplate(true);
			jobForm.setSelectedPriority(job.getPriority().toString());
			jobForm.setSelectedTemplate(job.getTemplateName());
			// Rebuilds the name string and the value array from the template's current variables.
			setJobParameterValueInfo(job, jobForm);
		} else {
			jobForm.setRunTemplate(false);
			jobForm.setSelectedRuleSetId(ruleSetParameter.getValue());
		}
	}

	/**
	 * Dispatch method for updateJob.
	 */
	public ActionForward updateJob(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobForm jobform = (JobForm) form;
		IJobManager jobMgr = JobManager.getInstance();
		// The stored job is changed in place and saved with updateJob, so its id and parameter
		// objects are kept.
		Job job = jobMgr.getJob(jobform.getId());
		job.setName(jobform.getName());
		job.setScheduleOnly(jobform.isScheduleOnly());
		// The context is read here only for the entity id; the job's own context is not changed.
		Context context = ContextManager.getInstance().getContext(jobform.getContextId());
		jobform.setEntityId(context.getContainer().getContainerId());
		setTemplateOrRuleSetInfoInJob(job, jobform);
		// Runs after the template/rule-set step and before the name conversion, matching the order
		// used in createJob.
		updateJobRule(job, jobform);

		JobFormPopulator.setInternalNameJobParameters(job, jobform);
		JobFormPopulator.setInternalNameJobRuleParameters(job, jobform);
		try {
			jobMgr.updateJob(job);
			request.setAttribute(JobUIConstants.JOB_UPDATE_SUCCESSFUL, JobUIConstants.JOB_UPDATE_SUCCESSFUL);
		} catch (Exception e) {
			request.setAttribute(JobUIConstants.JOB_UPDATE_FAILED, JobUIConstants.JOB_UPDATE_FAILED);
			logger.error("Error while updating job(id: " + job.getId() + "): ", e);
		}
		if (jobform.getEntityType().equalsIgnoreCase(EntityType.PARTNER.toString())) {
			request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
		} else if (jobform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString())) {
			request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");
		}
		if (jobform.getEntityType().equals(EntityType.SITE.toString())) {
			jobform.setIncludeScheduleOnlyJobs(false);
			if (jobform.isScheduleOnly()) {
				return mapping.findForward(SITE_TIMER_POST_CREATE_UPDATE);
			}
			return mapping.findForward(SITE_POST_CREATE_UPDATE);
		} else {
			return mapping.findForward(POST_CREATE_UPDATE);
		}
	}

	/**
	 * private method to updates the rule info into a job
	 * 
	 * @param job
	 *            job object
	 * @param jobform
	 *            job form object.
	 */
	private void updateJobRule(Job job, JobForm jobform) {
		// The stored rule's parameter list is edited in place rather than replaced.
		List<RuleParameter> ruleParamList = job.getRule().getParams();
		// With an unchanged rule type, form value i and type parameter i are applied to stored
		// parameter i.
		if (jobform.getSelectedRuleType().equalsIgnoreCase(job.getRule().getType().getName())) {
			List<RuleTypeParameter> ruleTypeParamList = job.getRule().getType().getParams();
			String[] ruleParamValues = JobFormPopulator.getRuleParamsForSelectedRule(jobform);
			for (int i = 0; i < ruleTypeParamList.size(); i++) {
				setParameterValue(ruleTypeParamList.get(i), ruleParamValues[i], ruleParamList.get(i));

			}
		} else {
			IJobManager jobMgr = JobManager.getInstance();
			// With a changed rule type, the rule gets the new type, and the parameter list is
			// grown or shrunk to the new type's parameter count.
			RuleType ruleType = jobMgr.getRuleType(jobform.getSelectedRuleType());
			job.getRule().setType(ruleType);
			List<RuleTypeParameter> ruleTypeParamList = ruleType.getParams();
			String[] ruleParamValues = JobFormPopulator.getRuleParamsForSelectedRule(jobform);
			if (ruleParamList.size() != ruleTypeParamList.size()) {
				if (ruleParamList.size() < ruleTypeParamList.size()) {
					// For example, 2 stored parameters and a new type with 4 adds 2 blank
					// parameters.
					int additionalParamCount = ruleTypeParamList.size() - ruleParamList.size();
					for (int i = 0; i < additionalParamCount; i++) {
						RuleParameter parameter = new RuleParameter();
						// The order is set from the size before the add, so in that example the
						// added parameters get orders 3 and 4.
						parameter.setOrder(ruleParamList.size() + 1);
						ruleParamList.add(parameter);
					}
				} else if (ruleParamList.size() > ruleTypeParamList.size()) {
					// For example, 5 stored parameters and a new type with 3 removes the last 2,
					// one at a time from the end.
					int extraParameterCount = ruleParamList.size() - ruleTypeParamList.size();
					for (int i = 0; i < extraParameterCount; i++) {
						ruleParamList.remove(ruleParamList.get(ruleParamList.size() - 1));
					}
				}
			}
			// Values for a changed rule type get the same DATE/TIME defaults as on create.
			for (int i = 0; i < ruleParamList.size(); i++) {
				// Every parameter, including ones just added, is linked to the job's rule.
				ruleParamList.get(i).setRule(job.getRule());
				setParameterValue(ruleTypeParamList.get(i), ruleParamValues[i], ruleParamList.get(i));
			}
		}
		RuleTypeInfoLoader infoLoader = RuleTypeInfoLoader.getInstance();
		// The timer class is looked up again from the selected rule type name on each update.
		String timeClass = infoLoader.getTimerClass(jobform.getSelectedRuleType());
		job.getRule().setTimeClass(timeClass);
		RuleCallbackClassFinder callbackFinder = new RuleCallbackClassFinder();
		EntityType type = EntityType.valueOf(jobform.getEntityType());

		// A partner container whose type is SELF is passed to the callback finder as
		// EntityType.SELF. The container is read from the cache by the job's context id.
		if (type == EntityType.PARTNER) {
			ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
			Partner container = (Partner) containerCache.get(job.getContext().getId());
			PartnerType partnerType = container.getType();
			if (partnerType == PartnerType.SELF) {
				type = EntityType.SELF;
			}
		}
		// The callback class depends on title association, entity type, the rule parameters just
		// set, the rule type's parameters and the form's spec.
		String callbackClass = callbackFinder.getCallbackClass(Boolean.valueOf(jobform.getIsAssociatedWithTitles()), type, ruleParamList, job.getRule().getType().getParams(),
				jobform.getSpec());
		job.getRule().setCallbackClass(callbackClass);
		// The dates are read again from the form: a blank start becomes now and a blank end
		// becomes null.
		job.getRule().setStartDate(getStartDate(jobform));
		job.getRule().setEndDate(getEndDate(jobform));
	}

	/**
	 * private method to update job parameters.
	 * 
	 * @param job
	 *            job object to set
	 * @param jobParamNames
	 *            Job parameter names. separated by delimiter
	 * @param value
	 *            values of parameters
	 */
	private void updateJobParameters(Job job, String jobParamNames, String[] value) {
		// Names and values match by position. For example, "a,b" pairs a with value[0] and b with
		// value[1].
		String[] namesList = jobParamNames.split(PARAMETER_NAME_DELIMETER);
		List<JobParameter> jobParams = job.getJobParams();

		for (int i = 0; i < namesList.length; i++) {
			// A stored parameter with the same name, ignoring case, gets the new value; otherwise
			// a new parameter is appended.
			int index = getParameterIndex(namesList[i], jobParams);
			if (index != INVALID_INDEX) {
				jobParams.get(index).setValue(value[i]);
			} else {
				JobParameter parameter = new JobParameter();
				parameter.setJob(job);
				parameter.setName(namesList[i]);
				parameter.setValue(value[i]);
				jobParams.add(parameter);
			}
		}
		List<Integer> paramsToRemoveIndex = new ArrayList<Integer>();
		// The second pass collects the indices of parameters whose names are no longer listed. For
		// example, stored a,b,c with names "a,d" becomes a,b,c,d after the first loop, then
		// indices 1 and 2 are removed, leaving a,d.
		for (int i = 0; i < jobParams.size(); i++) {
			JobParameter parameter = jobParams.get(i);
			int index = getVariableIndex(parameter.getName(), namesList);
			if (index == INVALID_INDEX) {
				paramsToRemoveIndex.add(i);
			}
		}

		// remove from the highest index down so earlier removals don't shift later indices
		for (int i = paramsToRemoveIndex.size() - 1; i >= 0; i--) {
			// intValue makes this the remove-by-index overload rather than remove by Integer
			// object.
			jobParams.remove(paramsToRemoveIndex.get(i).intValue());
		}
	}

	/**
	 * private method to set rule parameter info in job form from job.
	 * 
	 * @param job
	 *            Job object
	 * @param jobform
	 *            JobForm object to set rule in.
	 */
	private void setJobRuleValueInfo(Job job, JobForm jobform) {
		jobform.setRuleId(job.getRule().getId());
		// Takes the form's parameter list for the selected rule type; entry i gets the value of
		// the rule's stored parameter i.
		List<RuleParameterForm> forms = jobform.getRuleParameters().get(jobform.getSelectedRuleType());
		for (int i = 0; i < forms.size(); i++) {
			forms.get(i).setRuleParamValue(job.getRule().getParams().get(i).getValue());
		}
	}

	/**
	 * private method to set job parameter info in job form from job.
	 * 
	 * @param job
	 *            Job object
	 * @param jobform
	 *            JobForm object to set parameters in.
	 */
	private void setJobParameterValueInfo(Job job, JobForm jobform) {
		// The names come from the template's current variables, so stored parameters the template
		// no longer has are not shown.
		Collection<TaskVariable> variables = JobFormPopulator.getTemplateParameters(job.getTemplateName());
		TaskVariable[] variableList = new TaskVariable[variables.size()];
		StringBuilder parameterNames = new StringBuilder();
		String[] parameterValues = new String[variables.size()];
		variableList = variables.toArray(variableList);
		for (int i = 0; i < variableList.length; i++) {
			if (parameterNames.length() > 0) {
				parameterNames.append(PARAMETER_NAME_DELIMETER);
			}
			parameterNames.append(variableList[i].getMappedName());
			// A variable with no stored parameter of the same name, ignoring case, leaves null at
			// its position in the value array.
			int index = getParameterIndex(variableList[i].getMappedName(), job.getJobParams());
			if (index != INVALID_INDEX) {
				parameterValues[i] = job.getJobParams().get(index).getValue();
			}
		}
		jobform.setJobParamNames(parameterNames.toString());
		jobform.setValue(parameterValues);
	}

	/**
	 * Returns the index of the first parameter whose name matches ignoring case, or INVALID_INDEX.
	 */
	private int getParameterIndex(String parameterName, List<JobParameter> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equalsIgnoreCase(parameterName)) {
				return i;
			}
		}
		return INVALID_INDEX;
	}

	/**
	 * Same matching over a plain name array, used to find parameters that are no longer listed.
	 */
	private static int getVariableIndex(String variableName, String[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equalsIgnoreCase(variableName)) {
				return i;
			}
		}
		return INVALID_INDEX;
	}

	/**
	 * private method to create a <code>Rule</code> object from the rule parameters in job form.
	 * 
	 * @param jobform
	 *            JobForm object.
	 * @return Rule object.
	 * 
	 */
	private Rule createRule(JobForm jobform) {
		IJobManager jobMgr = JobManager.getInstance();
		Rule jobRule = new Rule();
		// The rule id comes from the form.
		jobRule.setId(jobform.getRuleId());
		RuleType ruleType = jobMgr.getRuleType(jobform.getSelectedRuleType());
		jobRule.setType(ruleType);
		String[] selectedRuleParams = JobFormPopulator.getRuleParamsForSelectedRule(jobform);
		// One parameter per parameter of the selected rule type, filled from the form values at
		// the same positions.
		List<RuleParameter> ruleParameters = createRuleParameters(jobRule, selectedRuleParams);
		jobRule.setParams(ruleParameters);
		// A blank start date becomes the current time, and a blank end date stays null.
		jobRule.setStartDate(getStartDate(jobform));
		jobRule.setEndDate(getEndDate(jobform));

		RuleTypeInfoLoader infoLoader = RuleTypeInfoLoader.getInstance();
		String timeClass = infoLoader.getTimerClass(jobform.getSelectedRuleType());
		jobRule.setTimeClass(timeClass);
		RuleCallbackClassFinder callbackFinder = new RuleCallbackClassFinder();
		// Here the form's entity type is passed unchanged; showJobPage and showJobScheduleInfo
		// already store SELF for a self partner.
		String callbackClass = callbackFinder.getCallbackClass(Boolean.valueOf(jobform.getIsAssociatedWithTitles()), EntityType.valueOf(jobform.getEntityType()), ruleParameters,
				ruleType.getParams(), jobform.getSpec());
		jobRule.setCallbackClass(callbackClass);

		return jobRule;
	}

	/**
	 * Non-lenient parsing rejects out-of-range text, such as month 13, instead of rolling it over.
	 * Blank or unparsable input gives null, and a parse failure is logged.
	 */
	private Date getEndDate(JobForm jobform) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		dateFormat.setLenient(false);
		Date endDate = null;
		if (jobform.getJobEndDate() != null && jobform.getJobEndDate().trim().length() > 0) {
			try {
				endDate = dateFormat.parse(jobform.getJobEndDate());
			} catch (ParseException e) {
				logger.error("Error while parsing end date: " + e.toString());
			}

		}
		return endDate;
	}

	/**
	 * Starts from the current time, which is returned when the text is blank or fails to parse; a
	 * parse failure is logged.
	 */
	private Date getStartDate(JobForm jobform) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		dateFormat.setLenient(false);
		Date startDate = new Date();
		if (jobform.getJobStartDate() != null && jobform.getJobStartDate().trim().length() > 0) {
			try {
				startDate = dateFormat.parse(jobform.getJobStartDate());
			} catch (ParseException e) {
				logger.error("Error while parsing start date: " + e.toString());
			}
		}
		return startDate;
	}

	/**
	 * private method to creat list of job parameter from parameter name list and value.
	 * 
	 * @param parent
	 *            Job object which job parameter will belong to.
	 * @param names
	 *            job parameters name sepparated by pre decided special character.
	 * @param values
	 *            values of the job parameters.
	 * @return java.util.List of JobParameter.
	 */
	private List<JobParameter> createJobParameters(Job parent, String names, String[] values) {
		// Builds one JobParameter per delimited name, linked to the parent job; the values array
		// needs at least as many entries as there are names.
		List<JobParameter> jobParameters = new ArrayList<JobParameter>();
		String[] parameterNames = names.split(PARAMETER_NAME_DELIMETER);
		for (int i = 0; i < parameterNames.length; i++) {
			JobParameter parameter = new JobParameter();
			parameter.setJob(parent);
			parameter.setName(parameterNames[i]);
			parameter.setValue(values[i]);
			jobParameters.add(parameter);
		}
		return jobParameters;
	}

	/**
	 * private method to responsible for creating rule parameters from parameter name list and values.
	 * 
	 * @param rule
	 *            rule object for which all parameter will related to.
	 * @param ruleParamValue
	 *            parameter values.
	 * @return java.util.List of RuleParameter.
	 */
	private List<RuleParameter> createRuleParameters(Rule rule, String[] ruleParamValue) {
		List<RuleParameter> ruleParameters = new ArrayList<RuleParameter>();
		// One parameter per rule type parameter, with 1-based order; for example, three type
		// parameters give orders 1, 2 and 3.
		for (int i = 0; i < rule.getType().getParams().size(); i++) {
			RuleTypeParameter currRuletypeParameter = rule.getType().getParams().get(i);
			RuleParameter parameter = new RuleParameter();
			setParameterValue(currRuletypeParameter, ruleParamValue[i], parameter);
			parameter.setRule(rule);
			parameter.setOrder(i + 1);
			ruleParameters.add(parameter);
		}
		return ruleParameters;
	}

	/**
	 * private method to set parameter value depending on its data type.
	 * 
	 * @param ruleTypeParameter
	 *            The rule type parameter describing the parameter.
	 * @param value
	 *            the value to set.
	 * @param parameter
	 *            parameter which will hold value. Date value will hold Date.toString();
	 */
	private void setParameterValue(RuleTypeParameter ruleTypeParameter, String value, RuleParameter parameter) {

		// The default applies when the value is whitespace only, or when it is null for an
		// optional parameter. DATE then gets the current Date's text and TIME gets DEFAULT_TIME;
		// other types keep the value as given.
		if ((ruleTypeParameter.getIsRequired() == false && value == null) || value.trim().length() == 0) {
			if (ruleTypeParameter.getType() == RuleParameterDataType.DATE) {
				parameter.setValue(new Date().toString());
			} else if (ruleTypeParameter.getType() == RuleParameterDataType.TIME) {
				parameter.setValue(DEFAULT_TIME);
			} else {
				parameter.setValue(value);
			}
		} else {
			parameter.setValue(value);
		}
	}

	/**
	 * Joins mapped names with the delimiter, adding it only after the first name; for example,
	 * variables x and y give "x,y".
	 */
	private void setJobParamNames(Collection<TaskVariable> variables, JobForm jobform) {
		TaskVariable[] taskVariables = new TaskVariable[variables.size()];
		taskVariables = variables.toArray(taskVariables);
		StringBuilder parameterNames = new StringBuilder();
		for (int i = 0; i < taskVariables.length; i++) {
			if (parameterNames.length() > 0) {
				parameterNames.append(PARAMETER_NAME_DELIMETER);
			}
			parameterNames.append(taskVariables[i].getMappedName());
		}
		jobform.setJobParamNames(parameterNames.toString());
	}

	/**
	 * Picks the first rule type that the job manager returns for the form's title-association
	 * flag.
	 */
	private void setSelectedRuleTypeToDefault(JobForm jobform){
		IJobManager jobMgr = JobManager.getInstance();
		List<RuleType> rules = jobMgr.getRuleTypes(Boolean.valueOf(jobform.getIsAssociatedWithTitles()));
		logger.debug("setting selectedRuleType to " + rules.get(0).getName());
		jobform.setSelectedRuleType(rules.get(0).getName());
	}
	
	/**
	 * Prepares the JobForm for a schedule only (timer) job.
	 * The ScheduleOnly boolean property is set to true in this case.
	 */
	public ActionForward showJobScheduleInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobForm jobform = (JobForm) form;
		// Marks the form schedule-only, which createJob and updateJob copy to the job and use to
		// pick the site timer forward.
		jobform.setScheduleOnly(true);
		long contextId = jobform.getContextId();
		logger.debug("ContextId: " + contextId);
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		IContainer container = containerCache.get(contextId);

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// The default name is the prefix, the context id, an underscore and the current
		// milliseconds, for example "Timer_42_" followed by the millisecond value for context 42.
		jobform.setName(DEFAULT_TIMER_JOB_NAME+String.valueOf(contextId)+"_"+cal.getTimeInMillis());		
		jobform.setEntityId(container.getContainerId());
		jobform.setEntityName(container.getContainerName());
		ContainerType containerType = container.getContainerType();
		if (containerType == ContainerType.PARTNER) {
			PartnerType partnerType = ((Partner) container).getType();
			if (partnerType == PartnerType.SELF) {
				jobform.setEntityType(partnerType.toString());
			} else {
				jobform.setEntityType(container.getContainerType().toString());
			}
		} else {
			jobform.setEntityType(container.getContainerType().toString());
		}
		// Timer jobs are not title-associated. Unlike showJobPage, no default rule type is
		// selected here.
		jobform.setIsAssociatedWithTitles("false");
		jobform.setRunTemplate(false);

		JobFormPopulator.setRequiredInfoInForm(jobform);
		return mapping.findForward(CREATEJOB);

	}
}
