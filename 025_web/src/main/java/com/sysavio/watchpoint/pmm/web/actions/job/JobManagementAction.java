/*
 * Struts dispatch action behind the job create/edit page. Each public method is a dispatch target
 * that either fills the JobForm for display and forwards to "createJob", or reads the form, builds
 * or changes a Job with its Rule and parameters, hands it to the job manager and forwards to
 * "postCreateUpdate". Job parameters travel in the form as a comma-joined name string plus a value
 * array, where value i belongs to name i. Rule parameters are matched to the rule type's
 * parameters by position only. The container cache, looked up by context id, supplies the
 * container name and partner type.
 */
package com.sysavio.watchpoint.pmm.web.actions.job;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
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
 *
 * Action class used to create or edit jobs.
 *
 */
public class JobManagementAction extends DispatchAction {

	/**
	 * Instance logger, used for debug output and for logging date parse failures.
	 */
	private Logger logger = Logger.getLogger(JobManagementAction.class); 
	private static String CREATEJOB = "createJob";
	private static String POST_CREATE_UPDATE = "postCreateUpdate";
	/**
	 * Registry name under which the container cache is looked up; the cache is keyed by context
	 * id.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	/**
	 * Joins and splits the job parameter names carried in the form, so a parameter name containing
	 * a comma would split into two names.
	 */
	private static String PARAMETER_NAME_DELIMETER = ",";
	/**
	 * Pattern used to parse form start and end dates and to format today's date in getJob.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Sentinel returned by getParameterIndex and getVariableIndex when no name matches.
	 */
	private static int INVALID_INDEX = -1;
	/**
	 * Splits a stored rule date's string form; only the first token is kept as the date shown in
	 * the form.
	 */
	private static String SPACE = " ";
	/**
	 * Default value given to a TIME rule parameter whose submitted value is blank.
	 */
	private static String DEFAULT_TIME = "12:00 am";


	/**
	 * 
	 * Initial function called when a user redirects to the Create Job page.
	 * 
	 */
	public ActionForward showJobPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		//cast the form
		JobForm jobform = (JobForm)form;

		//get the context id from the form
		long contextId = jobform.getContextId();
		// The context id identifies the container whose job is being created and is the cache key
		// below.
		logger.debug("ContextId: " + contextId);

		//get the container from the cache service
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		// The container name is read straight from this result on the next line, so the cache must
		// hold an entry for this context id.
		IContainer container = (IContainer)containerCache.get(contextId);

		//set the container information
		jobform.setEntityName(container.getContainerName());

		// A partner container whose partner type is SELF is reported as "SELF". Every other
		// container reports its container type. This string later goes through EntityType.valueOf,
		// so it must match an EntityType constant name.
		ContainerType containerType = container.getContainerType();
		if(containerType == ContainerType.PARTNER) {
			PartnerType partnerType = ((Partner) container).getType();
			if(partnerType == PartnerType.SELF)
				jobform.setEntityType(partnerType.toString());
			else
				jobform.setEntityType(container.getContainerType().toString());
		} else {
			jobform.setEntityType(container.getContainerType().toString());
		}

		//set the default as job is associated to titles
		jobform.setIsAssociatedWithTitles("true");

		// Runs after the titles flag is set to "true", because setSelectedRuleTypeToDefault picks
		// the first rule type offered for that flag.
		JobFormPopulator.setRequiredInfoInForm(jobform);
		setSelectedRuleTypeToDefault(jobform);

		return mapping.findForward(CREATEJOB);
	}   

	/**
	 * 
	 * Loads the parameters of the selected template into the form.
	 * 
	 */
	public ActionForward getTemplateParameters(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Runs when the user picks a template, so the parameter names, parameter forms and values
		// are rebuilt for that template.
		JobForm jobform = (JobForm)form;
		String templateName = jobform.getSelectedTemplate();

		Collection<TaskVariable> variables = JobFormPopulator.getTemplateParameters(templateName);
		// Stores the template variables' mapped names in the form as the comma-joined name string
		// that createJob and updateJob split again.
		setJobParamNames(variables, jobform);

		List<JobParameterForm> jobParameters = JobFormPopulator.prepareJobParameterForm(variables, null);
		jobform.setParams(jobParameters);
		// Clears the value array so values typed for a previous template are not paired with the
		// new template's names.
		jobform.setValue(null);

		JobFormPopulator.setRequiredInfoInForm(jobform);
		return mapping.findForward(CREATEJOB);
	}

	/**
	 * 
	 * Clears the rule parameter values and dates and resets the selected rule type.
	 * 
	 */
	public ActionForward getScheduleRulesAndMenu(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobForm jobform = (JobForm)form;
		// Clears the rule parameter value and both dates so nothing from the previous rule type
		// carries over, then reselects the default rule type.
		jobform.setRuleParamValue(null);
		jobform.setJobStartDate("");
		jobform.setJobEndDate("");
		JobFormPopulator.setRequiredInfoInForm(jobform);
		setSelectedRuleTypeToDefault(jobform);
		return mapping.findForward(CREATEJOB);
	}    	

	/**
	 * 
	 * Retrieve the selected job information, and populate all information
	 * onto the Create job page.
	 * 
	 */
	public ActionForward getJob(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JobForm jobform = (JobForm)form;   

		IJobManager jobMgr = JobManager.getInstance();
		// Loads the stored job by the id posted in the form; the rest of the method copies its
		// state into the form.
		Job job = jobMgr.getJob(jobform.getId());

		jobform.setId(job.getId());   
		jobform.setContextId(job.getContext().getId());

		// Derives the entity type the same way as showJobPage: SELF partners show "SELF", other
		// containers show their container type.
		ContainerType type = job.getContext().getContainerType();
		if (type == ContainerType.PARTNER) {
			PartnerType pType = ((Partner)job.getContext().getContainer()).getType();
			if(pType == PartnerType.SELF)
				jobform.setEntityType(PartnerType.SELF.toString());
			else 
				jobform.setEntityType(job.getContext().getContainerType().toString());
		} else {
			jobform.setEntityType(job.getContext().getContainerType().toString());
		}
		jobform.setEntityName(job.getContext().getContainer().getContainerName());   
		jobform.setName(job.getName());   		

		// The titles flag comes from the rule type, not the job. It decides which rule types and
		// callback class apply when the job is saved.
		jobform.setIsAssociatedWithTitles(Boolean.toString(job.getRule().getType().getTitlesAssociated()));
		String jobRuleTypeName = job.getRule().getType().getName();

		if(JobValidator.startDateAllowed(jobRuleTypeName)) {
			// Keeps only the first space-separated token of the stored start date's string form as
			// the form's start date.
			String start[] = job.getRule().getStartDate().toString().split(SPACE);
			jobform.setJobStartDate(start[0]);

			// A start date already in the past is replaced by today's date in DATE_FORMAT, so
			// reopening an old job proposes today as the start.
			if(JobValidator.isDateInPast(start[0],DATE_FORMAT)) {
				Calendar cal = Calendar.getInstance();
				Date today = cal.getTime();
				SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
				String todayStr = fmt.format(today);
				jobform.setJobStartDate(todayStr);
			}
		}

		if(JobValidator.endDateAllowed(jobRuleTypeName)) {
			// The end date is optional; when none is stored, the form keeps whatever end date it
			// already had.
			if(job.getRule().getEndDate() != null) {
				String end[] = job.getRule().getEndDate().toString().split(SPACE);
				jobform.setJobEndDate(end[0]);
			}
		}
		jobform.setSelectedPriority(job.getPriority().toString());   		
		jobform.setSelectedTemplate(job.getTemplateName());

		// Fills parameter names from the job's current template and values from the job's stored
		// parameters.
		setJobParameterValueInfo(job, jobform);

		JobFormPopulator.setRequiredInfoInForm(jobform);
		jobform.setSelectedRuleType(job.getRule().getType().getName());

		// Must run after the selected rule type is set on the line above, because
		// setJobRuleValueInfo reads the form's rule parameter list keyed by that rule type name.
		setJobRuleValueInfo(job, jobform);  

		return mapping.findForward(CREATEJOB);
	}

	/**
	 * 
	 * Called when the user in on the Create Job page, and has created a new job.  Gathers all 
	 * information from the create job page, and saves it.
	 * 
	 */
	public ActionForward createJob(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JobForm jobform = (JobForm)form;

		IJobManager jobMgr = JobManager.getInstance();
		IContextManager ctxMgr = ContextManager.getInstance();

		Job job = new Job();
		job.setName(jobform.getName());
		// The new job's context comes from the context manager, using the context id the page was
		// opened with.
		job.setContext(ctxMgr.getContext(jobform.getContextId()));
		// ProcessPriority.valueOf throws IllegalArgumentException when the submitted priority
		// string is not a constant name.
		job.setPriority(ProcessPriority.valueOf(jobform.getSelectedPriority()));
		job.setTemplateName(jobform.getSelectedTemplate());
		// Names are split on the delimiter and paired by index with the submitted values.
		job.setJobParams(createJobParameters(job, jobform.getJobParamNames(), jobform.getValue()));
		// The rule is built from the selected rule type, its parameter values and the form dates;
		// see createRule.
		job.setRule(createRule(jobform));

		if (jobMgr.createJob(job)){
			// Copies the id held by the job after a successful create back into the form.
			jobform.setId(job.getId());
			request.setAttribute(JobUIConstants.JOB_CREATION_SUCCESSFUL, JobUIConstants.JOB_CREATION_SUCCESSFUL);
		}
		else {
			request.setAttribute(JobUIConstants.JOB_CREATION_FAILED, JobUIConstants.JOB_CREATION_FAILED);
		}   

		// The request attribute tells the next view which tab to show. An entity type other than
		// partner or service, such as SELF, sets neither attribute.
		if(jobform.getEntityType().equalsIgnoreCase(EntityType.PARTNER.toString())) {
			request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
		} else if(jobform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString())) {
			request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");
		}

		return mapping.findForward(POST_CREATE_UPDATE);

	}

	/**
	 * 
	 * Called when the user in on the Create Job page, and is updating the selected job.  Gathers 
	 * all information from the create job page, and updates the job.
	 * 
	 */
	public ActionForward updateJob(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JobForm jobform = (JobForm)form;

		IJobManager jobMgr = JobManager.getInstance();

		// The stored job is changed in place. Its context and template name are not touched here;
		// only name, priority, parameters and rule change.
		Job job = jobMgr.getJob(jobform.getId());

		job.setName(jobform.getName());
		job.setPriority(ProcessPriority.valueOf(jobform.getSelectedPriority()));

		// Parameters are updated before the rule; the two steps touch separate lists and do not
		// depend on each other.
		updateJobParameters(job, jobform.getJobParamNames(), jobform.getValue());
		updateJobRule(job, jobform);

		if (jobMgr.updateJob(job)) {
			request.setAttribute(JobUIConstants.JOB_UPDATE_SUCCESSFUL, JobUIConstants.JOB_UPDATE_SUCCESSFUL);
		} else {
			request.setAttribute(JobUIConstants.JOB_UPDATE_FAILED, JobUIConstants.JOB_UPDATE_FAILED);
		}

		if(jobform.getEntityType().equalsIgnoreCase(EntityType.PARTNER.toString())) {
			request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
		} else if(jobform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString())) {
			request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");
		}

		return mapping.findForward(POST_CREATE_UPDATE);

	}

	/**
	 * Changes the job's existing Rule in place: parameter values, possibly the rule type and
	 * parameter count, the timer class, the callback class and both dates.
	 */
	private void updateJobRule(Job job, JobForm jobform) {

		// The rule's own parameter list; the steps below add to it, remove from it and set values
		// on it directly.
		List<RuleParameter> ruleParamList = job.getRule().getParams();

		// Same rule type as stored: values are written onto the existing parameters by position,
		// with blank-value defaults as in createRuleParameters.
		if(jobform.getSelectedRuleType().equalsIgnoreCase(job.getRule().getType().getName())) {
			List<RuleTypeParameter> ruleTypeParamList = job.getRule().getType().getParams();
			String[] ruleParamValues = JobFormPopulator.getRuleParamsForSelectedRule(jobform);

			for(int i=0; i < ruleTypeParamList.size(); i++ ) {
				// A value that is empty after trimming, or null for an optional parameter, is
				// replaced: DATE gets the current Date's toString, TIME gets DEFAULT_TIME, other
				// types keep the submitted value.
				if(((!ruleTypeParamList.get(i).getIsRequired())&&(ruleParamValues[i] == null))||(ruleParamValues[i].trim().length() == 0) ) {
					if(ruleTypeParamList.get(i).getType() == RuleParameterDataType.DATE)
						ruleParamList.get(i).setValue(new Date().toString());
					else if (ruleTypeParamList.get(i).getType() == RuleParameterDataType.TIME)
						ruleParamList.get(i).setValue(DEFAULT_TIME);
					else
						ruleParamList.get(i).setValue(ruleParamValues[i]);
				} else {
					ruleParamList.get(i).setValue(ruleParamValues[i]);
				}
			}
		} else {
			// Rule type changed: the rule gets the new type, and its parameter list is resized to
			// the new type's parameter count before values are set.
			IJobManager jobMgr = JobManager.getInstance();
			RuleType ruleType = jobMgr.getRuleType(jobform.getSelectedRuleType());
			job.getRule().setType(ruleType);
			List<RuleTypeParameter> ruleTypeParamList = ruleType.getParams();
			String[] ruleParamValues = JobFormPopulator.getRuleParamsForSelectedRule(jobform);

			if (ruleParamList.size() != ruleTypeParamList.size()) {
				if (ruleParamList.size() < ruleTypeParamList.size()) {
					// Example: 2 stored parameters and 4 type parameters gives 2 new parameters
					// with orders 3 and 4, because the size is read before each add.
					int additionalParamCount = ruleTypeParamList.size() - ruleParamList.size() ;
					for (int i = 0; i < additionalParamCount; i++) {
						RuleParameter parameter = new RuleParameter();
						parameter.setOrder(ruleParamList.size()+ 1);
						ruleParamList.add(parameter);
					}
				} else if (ruleParamList.size() > ruleTypeParamList.size()) {
					// Surplus parameters are removed from the end of the list until its size
					// matches the new type's parameter count.
					int extraParameterCount = ruleParamList.size() - ruleTypeParamList.size();
					for (int i = 0; i < extraParameterCount ; i++) {
						ruleParamList.remove(ruleParamList.get((ruleParamList.size()-1)));
					}
				}
			}

			// In this branch values are copied as submitted, with no DATE or TIME defaults, and
			// each parameter is tied back to the job's rule.
			for (int i = 0; i < ruleParamList.size(); i++) {
				ruleParamList.get(i).setRule(job.getRule());
				ruleParamList.get(i).setValue(ruleParamValues[i]);
			}
		}

		RuleTypeInfoLoader infoLoader = RuleTypeInfoLoader.getInstance();
		// The timer class depends only on the selected rule type name.
		String timeClass = infoLoader.getTimerClass(jobform.getSelectedRuleType());
		job.getRule().setTimeClass(timeClass);

		RuleCallbackClassFinder callbackFinder = new RuleCallbackClassFinder();
		// A form saying PARTNER is checked against the cached partner. If that partner's type is
		// SELF, the callback lookup uses EntityType.SELF instead.
		EntityType type = EntityType.valueOf(jobform.getEntityType());

		if(type == EntityType.PARTNER) {

			//get the container from the cache service
			ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
			Partner container = (Partner)containerCache.get(job.getContext().getId());

			PartnerType partnerType = container.getType();
			if(partnerType == PartnerType.SELF)
				type = EntityType.SELF;
		}
		// The callback class is chosen from the titles flag, the entity type and the rule's
		// parameters, set against the rule type's parameter definitions.
		String callbackClass = callbackFinder.getCallbackClass(Boolean.valueOf(jobform.getIsAssociatedWithTitles()),
				type, ruleParamList, job.getRule().getType().getParams());
		job.getRule().setCallbackClass(callbackClass);

		// A blank or unparsable start date becomes the current time; a blank or unparsable end
		// date becomes null.
		job.getRule().setStartDate(getStartDate(jobform));
		job.getRule().setEndDate(getEndDate(jobform));
	}		

	/**
	 * Updates the job's parameters to match the names in the form. Names already present are
	 * matched case-insensitively and get the new value, and new names are appended. Parameters
	 * whose name no longer appears are then removed. Example: stored a,b with names "a,c" updates
	 * a, appends c, then removes b.
	 */
	private void updateJobParameters(Job job, String jobParamNames, String[] value) {

		String[] namesList = jobParamNames.split(PARAMETER_NAME_DELIMETER);
		List<JobParameter> jobParams = job.getJobParams();

		for (int i = 0; i < namesList.length; i++) {
			int index = getParameterIndex(namesList[i], jobParams);
			if (index != INVALID_INDEX)
				jobParams.get(index).setValue(value[i]);	
			else { 
				JobParameter parameter = new JobParameter();
				parameter.setJob(job);
				parameter.setName(namesList[i]);
				parameter.setValue(value[i]);
				jobParams.add(parameter);
			}
		}

		// Second pass: collects the positions of stored parameters whose name is absent from the
		// submitted names.
		List<Integer> paramsToRemoveIndex = new ArrayList<Integer>();
		for (int i = 0; i < jobParams.size(); i++) {
			JobParameter parameter = jobParams.get(i); 
			int index = getVariableIndex(parameter.getName(), namesList);
			if (index == INVALID_INDEX) {
				paramsToRemoveIndex.add(i);
			}
		}
		// remove from the highest index down so earlier removals don't shift later ones
		for (int i = paramsToRemoveIndex.size() - 1; i >= 0; i--) {
			// intValue() makes this call List.remove(int), removing by position, rather than
			// remove(Object), which would look for an Integer element.
			jobParams.remove(paramsToRemoveIndex.get(i).intValue());
		}
	}


	


	/**
	 * Copies stored rule parameter values into the form's parameter forms for the selected rule
	 * type, pairing them by index. Every form index needs a stored parameter at the same index.
	 */
	private void setJobRuleValueInfo(Job job, JobForm jobform) {

		jobform.setRuleId(job.getRule().getId());
		List<RuleParameterForm> forms = jobform.getRuleParameters().get(jobform.getSelectedRuleType());
		for (int i = 0; i < forms.size(); i++) {
			forms.get(i).setRuleParamValue(job.getRule().getParams().get(i).getValue());
		}
	}

    /*
     * Initializes and sets the job parameters in Job form
     * from the job template selected
     */
	private void setJobParameterValueInfo(Job job, JobForm jobform) {

		// Names come from the job's current template. Stored parameters not in the template are
		// left out of the form, and template variables with no stored parameter get a null value.
		Collection<TaskVariable> variables = JobFormPopulator.getTemplateParameters(job.getTemplateName());
		TaskVariable[] variableList = new TaskVariable[variables.size()];

		StringBuilder parameterNames = new StringBuilder();
		String[] parameterValues = new String[variables.size()];

		// Fills the presized array with the template variables in the collection's iteration
		// order, which is the order used for both names and values.
		variableList = (TaskVariable[])variables.toArray(variableList);
		for (int i = 0; i < variableList.length; i++) {
			if (parameterNames.length() > 0)
				parameterNames.append(PARAMETER_NAME_DELIMETER);
			parameterNames.append(variableList[i].getMappedName());
			// Stored parameters are found by case-insensitive name match, so their stored order
			// does not matter.
			int index = getParameterIndex(variableList[i].getMappedName(), job.getJobParams());

			if (index != INVALID_INDEX) {
				parameterValues[i] = job.getJobParams().get(index).getValue();
			}
		}
		jobform.setJobParamNames(parameterNames.toString()); 
		jobform.setValue(parameterValues);
	}

	/**
	 * Returns the position of the first parameter whose name equals the given name, ignoring case,
	 * or INVALID_INDEX; with duplicate names only the first is found.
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
	 * The same case-insensitive first-match search as getParameterIndex, run over a plain array of
	 * names.
	 */
	private static int getVariableIndex(String variableName, String[] list) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equalsIgnoreCase(variableName)) {
				return i;
			}
		}
		return INVALID_INDEX;
	}

	private Rule createRule(JobForm jobform) {
		IJobManager jobMgr = JobManager.getInstance();

		Rule jobRule = new Rule();

		// The rule id is copied from the form as is, so a create uses whatever rule id the form
		// holds.
		jobRule.setId(jobform.getRuleId());
		RuleType ruleType = jobMgr.getRuleType(jobform.getSelectedRuleType());
		jobRule.setType(ruleType);

		String selectedRuleParams[] = JobFormPopulator.getRuleParamsForSelectedRule(jobform);
		// Parameters are created after the type is set, because createRuleParameters reads the
		// definitions through rule.getType().
		List<RuleParameter> ruleParameters = createRuleParameters(jobRule, selectedRuleParams);

		jobRule.setParams(ruleParameters);

		jobRule.setStartDate(getStartDate(jobform));
		jobRule.setEndDate(getEndDate(jobform));

		RuleTypeInfoLoader infoLoader = RuleTypeInfoLoader.getInstance();
		String timeClass = infoLoader.getTimerClass(jobform.getSelectedRuleType());
		jobRule.setTimeClass(timeClass);


		RuleCallbackClassFinder callbackFinder = new RuleCallbackClassFinder();
		// Unlike updateJobRule, the entity type here comes straight from the form string, with no
		// cache check of the partner type.
		String callbackClass = callbackFinder.getCallbackClass(Boolean.valueOf(jobform.getIsAssociatedWithTitles()), 
				EntityType.valueOf(jobform.getEntityType()), ruleParameters, ruleType.getParams());

		jobRule.setCallbackClass(callbackClass);

		return jobRule; 	
	}

	/**
	 * Parses the end date strictly, so an out-of-range field such as month 13 is rejected instead
	 * of rolled over. Returns null when the form value is blank or fails to parse; a failure is
	 * only logged.
	 */
	private Date getEndDate(JobForm jobform) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		dateFormat.setLenient(false);
		Date endDate = null; 
		if(jobform.getJobEndDate() != null && jobform.getJobEndDate().trim().length() >0) {
			try {
				endDate = dateFormat.parse(jobform.getJobEndDate());
			} catch (ParseException e) {
				logger.error("Error while parsing end date: " + e.toString());
			}
		}
		return endDate;
	}

	/**
	 * Like getEndDate, but falls back to the current time instead of null when the value is blank
	 * or unparsable.
	 */
	private Date getStartDate(JobForm jobform) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		dateFormat.setLenient(false);
		Date startDate = new Date();

		if(jobform.getJobStartDate() != null && jobform.getJobStartDate().trim().length() >0) {
			try {
				startDate = dateFormat.parse(jobform.getJobStartDate());
			} catch (ParseException e) { 
				logger.error("Error while parsing start date: " + e.toString());
			}   	            	
		}

		return startDate;
	}    


	/**
	 * Builds one new parameter per split name, taking value i for name i, so values must have at
	 * least as many entries as there are names. An empty names string still splits into one empty
	 * name.
	 */
	private List<JobParameter> createJobParameters(Job parent, String names, String[] values) {
		List<JobParameter> jobParameters = new ArrayList<JobParameter>();

		String parameterNames[] = names.split(PARAMETER_NAME_DELIMETER);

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
	 * Creates one RuleParameter per rule type parameter, with a 1-based order. Example: optional
	 * DATE and TIME definitions with values "" and "3:00 pm" give the current date string and
	 * "3:00 pm".
	 */
	private List<RuleParameter> createRuleParameters(Rule rule, String[] ruleParamValue) {
		List<RuleParameter> ruleParameters = new ArrayList<RuleParameter>();
		for(int i=0; i < rule.getType().getParams().size(); i++ ) {
			RuleTypeParameter currRuletypeParameter = rule.getType().getParams().get(i);
			RuleParameter parameter = new RuleParameter();
			if(((!currRuletypeParameter.getIsRequired())&&(ruleParamValue[i] == null))||(ruleParamValue[i].trim().length() == 0) ) {
				if(currRuletypeParameter.getType() == RuleParameterDataType.DATE)
					parameter.setValue(new Date().toString());
				else if (currRuletypeParameter.getType() == RuleParameterDataType.TIME)
					parameter.setValue(DEFAULT_TIME);
				else
					parameter.setValue(ruleParamValue[i]);
			} else {
				parameter.setValue(ruleParamValue[i]);
			}
			parameter.setRule(rule);
			parameter.setOrder(i+1);
			ruleParameters.add(parameter);
		}
		return ruleParameters;
	}

	/**
	 * Joins the variables' mapped names with the delimiter, adding it only once the builder is
	 * non-empty. Variables x and y give "x,y" with no trailing comma.
	 */
	private void setJobParamNames(Collection<TaskVariable> variables, JobForm jobform) {
		TaskVariable[] taskVariables = new TaskVariable[variables.size()];
		taskVariables = (TaskVariable[])variables.toArray(taskVariables);

		StringBuilder parameterNames = new StringBuilder();
		for (int i = 0; i < taskVariables.length; i++) {
			if (parameterNames.length() > 0)
				parameterNames.append(PARAMETER_NAME_DELIMETER);
			parameterNames.append(taskVariables[i].getMappedName());
		}
		jobform.setJobParamNames(parameterNames.toString());
	}

	/**
	 * Selects the first rule type the job manager returns for the form's titles flag, so that list
	 * must not be empty.
	 */
	private void setSelectedRuleTypeToDefault(JobForm jobform) {
		IJobManager jobMgr = JobManager.getInstance();
		List<RuleType> rules = jobMgr.getRuleTypes(Boolean.valueOf(jobform.getIsAssociatedWithTitles()));
		logger.debug("setting selectedRuleType to " + rules.get(0).getName());
		jobform.setSelectedRuleType(rules.get(0).getName());
	}
}
