/*
 * Handles the web requests for creating, viewing and editing scheduled jobs, as a Struts dispatch
 * action whose public methods are chosen by a request parameter. Each display method fills a
 * JobForm from the container cache, the job manager and JobFormPopulator, then forwards to the
 * create page. createJob and updateJob go the other way: they copy the form into a Job and its
 * Rule and persist it through the job manager. A job runs either a workflow template with named
 * parameters, or a rule set recorded as a RULESET_ID job parameter, and the presence of that
 * parameter decides which mode the form shows. Template parameter names travel in the form as one
 * comma-joined string, with a value array aligned to it by position.
 */
package com.sysavio.watchpoint.pmm.web.actions.job;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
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
 * Struts creates one instance of this action and shares it across requests, so request state is
 * held only in the form, the request and local variables.
 */
public class JobManagementAction extends DispatchAction {

    private Logger logger = Logger.getLogger(JobManagementAction.class);

    /**
     * Forward name for the job create and edit page, which every display action returns to.
     */
    private static String CREATEJOB = "createJob";

    /**
     * Forward name returned after a create or update attempt, whether the save succeeded or
     * failed.
     */
    private static String POST_CREATE_UPDATE = "postCreateUpdate";

    /**
     * Registry key of the cache that resolves a context id to its IContainer.
     */
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    /**
     * Joins template parameter names into the single form field and splits them back out; names
     * are not trimmed after splitting.
     */
    private static String PARAMETER_NAME_DELIMETER = ",";

    /**
     * Used both to parse the form's start and end dates and to format today's date in getJob, so
     * both sides must keep the same pattern.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Sentinel returned by the name lookups when nothing matches.
     */
    private static int INVALID_INDEX = -1;

    private static String SPACE = " ";

    /**
     * Value stored for an optional TIME rule parameter that was left blank.
     */
    private static String DEFAULT_TIME = "12:00 am";

    public ActionForward showJobPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        JobForm jobform = (JobForm) form;

        long contextId = jobform.getContextId();
        logger.debug("ContextId: " + contextId);
        // The cache must hold the form's context id; a miss would make the next line fail.
        ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
                .getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);

        IContainer container = containerCache.get(contextId);
        jobform.setEntityName(container.getContainerName());
        ContainerType type = container.getContainerType();
        // A partner whose own type is SELF is shown as entity type SELF; every other container
        // shows its container type name.
        if (type == ContainerType.PARTNER) {
            PartnerType pType = ((Partner) container).getType();
            if (pType == PartnerType.SELF)
                jobform.setEntityType(pType.toString());
            else
                jobform.setEntityType(container.getContainerType().toString());
        } else
            jobform.setEntityType(container.getContainerType().toString());

        // A new job starts in rule-set mode with title-associated rule types, and the default rule
        // type below is picked from that filtered list.
        jobform.setIsAssociatedWithTitles("true");
        jobform.setRunTemplate(false);

        JobFormPopulator.setRequiredInfoInForm(jobform);
        setSelectedRuleTypeToDefault(jobform);

        return mapping.findForward(CREATEJOB);
    }

    public ActionForward getTemplateParameters(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        JobForm jobform = (JobForm) form;
        String templateName = jobform.getSelectedTemplate();

        // Fetches the selected template's variables once and derives both the comma-joined names
        // and the per-parameter forms from the same collection, keeping them aligned.
        Collection<TaskVariable> variables =
                JobFormPopulator.getTemplateParameters(templateName);

        setJobParamNames(variables, jobform);

        List<JobParameterForm> jobParameters =
                JobFormPopulator.prepareJobParameterForm(variables, null);

        jobform.setParams(jobParameters);
        // Clears values left from a previously selected template so they cannot be matched by
        // position to the new names.
        jobform.setValue(null);

        JobFormPopulator.setRequiredInfoInForm(jobform);

        return mapping.findForward(CREATEJOB);
    }

    public ActionForward getScheduleRulesAndMenu(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        JobForm jobform = (JobForm) form;

        // Resets the rule values and both dates, so switching the schedule menu starts the rule
        // type from its defaults.
        jobform.setRuleParamValue(null);
        jobform.setJobStartDate("");
        jobform.setJobEndDate("");

        JobFormPopulator.setRequiredInfoInForm(jobform);
        setSelectedRuleTypeToDefault(jobform);

        return mapping.findForward(CREATEJOB);
    }

    public ActionForward getJob(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        JobForm jobform = (JobForm) form;

        IJobManager jobMgr = JobManager.getInstance();
        // The form arrives carrying only the job id; everything else is reloaded from the stored
        // job.
        Job job = jobMgr.getJob(jobform.getId());

        jobform.setId(job.getId());
        jobform.setContextId(job.getContext().getId());
        ContainerType type = job.getContext().getContainerType();
        if (type == ContainerType.PARTNER) {
            PartnerType pType = ((Partner) job.getContext().getContainer()).getType();
            if (pType == PartnerType.SELF)
                jobform.setEntityType(PartnerType.SELF.toString());
            else
                jobform.setEntityType(job.getContext().getContainerType().toString());
        } else
            jobform.setEntityType(job.getContext().getContainerType().toString());

        jobform.setEntityName(job.getContext().getContainer().getContainerName());
        jobform.setName(job.getName());
        jobform.setIsAssociatedWithTitles(Boolean.toString(
                job.getRule().getType().getTitlesAssociated()));

        String jobRuleTypeName = job.getRule().getType().getName();
        // Only rule types that allow a start date get one shown, and a stored date earlier than
        // today is replaced with today's date in yyyy-MM-dd form.
        if (JobValidator.startDateAllowed(jobRuleTypeName)) {
            // Split the start date as the date retrieved from DB has append time
            String[] start = job.getRule().getStartDate().toString().split(SPACE);
            // The first space-separated token of the date's toString is expected to already be in
            // DATE_FORMAT, because isDateInPast parses it with that pattern.
            jobform.setJobStartDate(start[0]);
            if (JobValidator.isDateInPast(start[0], DATE_FORMAT)) {
                Calendar cal = Calendar.getInstance();
                Date today = cal.getTime();
                SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
                String todayStr = fmt.format(today);
                jobform.setJobStartDate(todayStr);
            }
        }

        if (JobValidator.endDateAllowed(jobRuleTypeName) &&
                job.getRule().getEndDate() != null) {
            // Split the end date as the date retrieved from DB has append time
            String[] end = job.getRule().getEndDate().toString().split(SPACE);
            jobform.setJobEndDate(end[0]);
        }

        // Must run before setRequiredInfoInForm and the display-name calls, since it fixes the
        // mode, template and parameter names they work from.
        setTemplateOrRuleSetInfoInForm(job, jobform);
        JobFormPopulator.setRequiredInfoInForm(jobform);
        // The selected rule type is set after populating required info so setJobRuleValueInfo
        // finds that type's parameter forms.
        jobform.setSelectedRuleType(job.getRule().getType().getName());
        setJobRuleValueInfo(job, jobform);

        JobFormPopulator.setDisplayNameJobRuleParameters(job, jobform);
        JobFormPopulator.setDisplayNameJobParameters(job, jobform);

        return mapping.findForward(CREATEJOB);

    }

    public ActionForward createJob(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        JobForm jobform = (JobForm) form;
        IJobManager jobMgr = JobManager.getInstance();
        IContextManager ctxMgr = ContextManager.getInstance();

        Job job = new Job();
        job.setName(jobform.getName());
        // The context comes from the context manager by id, not from the container cache used by
        // the display actions.
        job.setContext(ctxMgr.getContext(jobform.getContextId()));

        setTemplateOrRuleSetInfoInJob(job, jobform);

        job.setRule(createRule(jobform));
        // Parameter names are converted to their internal form only after the job parameters and
        // rule are built, since the conversion works on the job's lists.
        JobFormPopulator.setInternalNameJobParameters(job, jobform);
        JobFormPopulator.setInternalNameJobRuleParameters(job, jobform);

        // A persistence failure is caught, logged and reported through a request attribute rather
        // than thrown, so the forward below happens in both outcomes.
        try {
            jobMgr.createJob(job);
            // The id assigned by createJob is copied back so the next page can refer to the saved
            // job.
            jobform.setId(job.getId());
            request.setAttribute(JobUIConstants.JOB_CREATION_SUCCESSFUL,
                    JobUIConstants.JOB_CREATION_SUCCESSFUL);
        } catch (Exception e) {
            request.setAttribute(JobUIConstants.JOB_CREATION_FAILED,
                    JobUIConstants.JOB_CREATION_FAILED);
            logger.error("Error while creating job: ", e);
        }

        // Marks which modify tab to reopen; the comparison ignores case, and entity types other
        // than partner and service set no tab attribute.
        if (jobform.getEntityType().equalsIgnoreCase(EntityType.PARTNER.toString()))
            request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
        else if (jobform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString()))
            request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");

        return mapping.findForward(POST_CREATE_UPDATE);

    }

    /**
     * Called from both createJob and updateJob; job id 0 is taken to mean the job has not been
     * saved, which decides whether parameters are built fresh or merged into the stored list.
     */
    private void setTemplateOrRuleSetInfoInJob(Job job, JobForm jobform) {
        if (jobform.getRunTemplate()) {
            // using template directly
            job.setPriority(ProcessPriority.valueOf(jobform.getSelectedPriority()));
            job.setTemplateName(jobform.getSelectedTemplate());

            if (job.getId() == 0)
                job.setJobParams(createJobParameters(job, jobform.getJobParamNames(),
                        jobform.getValue()));
            else
                updateJobParameters(job, jobform.getJobParamNames(), jobform.getValue());
        } else { // using ruleset
            // In rule-set mode only the RULESET_ID parameter is written; other stored job
            // parameters of an edited job are left as they are.
            JobParameter p = null;
            if (job.getId() != 0)
                p = job.getJobParameter(JobParameterConstants.RULESET_ID);
            if (p == null) { // if new job or no stored rule-set parameter
                p = new JobParameter();
                p.setName(JobParameterConstants.RULESET_ID);
                p.setJob(job);
                job.addJobParameter(p);
            }
            p.setValue(jobform.getSelectedRuleSetId());
        }
    }

    private void setTemplateOrRuleSetInfoInForm(Job job, JobForm jobForm) {
        // A job with a RULESET_ID parameter is in rule-set mode; one without it is shown as a
        // template job with its priority, template and parameter values.
        JobParameter ruleSetParameter = job.getJobParameter(JobParameterConstants.RULESET_ID);

        boolean runTemplate = ruleSetParameter == null;
        if (runTemplate) {
            jobForm.setRunTemplate(true);
            jobForm.setSelectedPriority(job.getPriority().toString());
            jobForm.setSelectedTemplate(job.getTemplateName());
            setJobParameterValueInfo(job, jobForm);
        } else {
            jobForm.setRunTemplate(false);
            jobForm.setSelectedRuleSetId(ruleSetParameter.getValue());
        }
    }

    public ActionForward updateJob(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        JobForm jobform = (JobForm) form;
        IJobManager jobMgr = JobManager.getInstance();

        // Edits are applied to the stored job, so parameters and rule entries are changed in place
        // rather than replaced.
        Job job = jobMgr.getJob(jobform.getId());

        // Now start populating job
        job.setName(jobform.getName());
        setTemplateOrRuleSetInfoInJob(job, jobform);
        // Must follow setTemplateOrRuleSetInfoInJob and come before the internal-name conversion,
        // which works on the finished parameter lists.
        updateJobRule(job, jobform);
        JobFormPopulator.setInternalNameJobParameters(job, jobform);
        JobFormPopulator.setInternalNameJobRuleParameters(job, jobform);
        // As in createJob, failures are logged and flagged on the request and the same forward is
        // returned.
        try {
            jobMgr.updateJob(job);
            request.setAttribute(JobUIConstants.JOB_UPDATE_SUCCESSFUL,
                    JobUIConstants.JOB_UPDATE_SUCCESSFUL);
        } catch (Exception e) {
            request.setAttribute(JobUIConstants.JOB_UPDATE_FAILED,
                    JobUIConstants.JOB_UPDATE_FAILED);
            logger.error("Error while updating job(id: " + job.getId() + "): ", e);
        }

        if (jobform.getEntityType().equalsIgnoreCase(EntityType.PARTNER.toString()))
            request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
        else if (jobform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString()))
            request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");

        return mapping.findForward(POST_CREATE_UPDATE);

    }

    /**
     * Keeps the stored rule's parameter entries, matching them to rule type parameters by
     * position, and then recomputes the timer class, callback class and dates from the form.
     */
    private void updateJobRule(Job job, JobForm jobform) {
        List<RuleParameter> ruleParamList = job.getRule().getParams();
        // With the same rule type the stored entries are overwritten in place, relying on them
        // being in the same order and at least as many as the type's parameters.
        if (jobform.getSelectedRuleType().equalsIgnoreCase(
                job.getRule().getType().getName())) {
            List<RuleTypeParameter> ruleTypeParamList =
                    job.getRule().getType().getParams();
            String[] ruleParamValues = JobFormPopulator.getRuleParamsForSelectedRule(jobform);
            for (int i = 0; i < ruleTypeParamList.size(); i++)
                setParameterValue(ruleTypeParamList.get(i), ruleParamValues[i],
                        ruleParamList.get(i));
        } else {
            // On a type change the stored list is padded or trimmed to the new type's parameter
            // count before values are written.
            IJobManager jobMgr = JobManager.getInstance();
            RuleType ruleType = jobMgr.getRuleType(jobform.getSelectedRuleType());
            job.getRule().setType(ruleType);
            List<RuleTypeParameter> ruleTypeParamList = ruleType.getParams();
            String[] ruleParamValues =
                    JobFormPopulator.getRuleParamsForSelectedRule(jobform);
            if (ruleParamList.size() != ruleTypeParamList.size()) {
                RuleParameter parameter;
                if (ruleParamList.size() < ruleTypeParamList.size()) {
                    int additionalParamCount =
                            ruleTypeParamList.size() - ruleParamList.size();
                    for (int i = 0; i < additionalParamCount; i++) {
                        parameter = new RuleParameter();
                        // Each new entry takes the order one past the list size before it is
                        // added; for example, growing from 2 to 4 entries gives orders 3 and 4.
                        parameter.setOrder(ruleParamList.size() + 1);
                        ruleParamList.add(parameter);
                    }
                }
                // if stored ruleParameterList size is larger, then delete extra entries
                else if (ruleParamList.size() > ruleTypeParamList.size()) {
                    int extraParameterCount =
                            ruleParamList.size() - ruleTypeParamList.size();
                    for (int i = 0; i < extraParameterCount; i++) {
                        // Entries are removed from the end, so the leading entries keep their
                        // positions and orders.
                        ruleParamList.remove(ruleParamList.get(ruleParamList.size() - 1));
                    }
                }
            }
            for (int i = 0; i < ruleParamList.size(); i++) {
                // Reattaching every entry to the rule also covers the entries just created, which
                // start with no rule.
                ruleParamList.get(i).setRule(job.getRule());
                setParameterValue(ruleTypeParamList.get(i), ruleParamValues[i],
                        ruleParamList.get(i));
            }

        }

        RuleTypeInfoLoader infoLoader = RuleTypeInfoLoader.getInstance();
        String timeClass = infoLoader.getTimerClass(jobform.getSelectedRuleType());
        job.getRule().setTimeClass(timeClass);

        RuleCallbackClassFinder callbackFinder = new RuleCallbackClassFinder();
        // valueOf needs the form's entity type to match an EntityType constant name exactly, case
        // included.
        EntityType type = EntityType.valueOf(jobform.getEntityType());

        // Repeats the SELF check from the display actions: a partner whose own type is SELF is
        // passed to the callback lookup as EntityType.SELF.
        if (type == EntityType.PARTNER) {
            ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
                    .getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
            Partner container = (Partner) containerCache.get(job.getContext().getId());

            PartnerType partnerType = container.getType();
            if (partnerType == PartnerType.SELF)
                type = EntityType.SELF;
        }

        // The callback class depends on the title association, the entity type and the parameter
        // values, so it is recomputed on every update, not kept from the stored rule.
        String callbackClass = callbackFinder.getCallbackClass(
                Boolean.valueOf(jobform.getIsAssociatedWithTitles()), type, ruleParamList,
                job.getRule().getType().getParams(), jobform.getSpec());
        job.getRule().setCallbackClass(callbackClass);
        job.getRule().setStartDate(getStartDate(jobform));
        job.getRule().setEndDate(getEndDate(jobform));

    }

    /**
     * Merges the submitted names and values into the stored list by case-insensitive name, then
     * drops stored parameters whose names were not submitted; value must have at least as many
     * entries as there are names.
     */
    private void updateJobParameters(Job job, String jobParamNames, String[] value) {
        String[] namesList = jobParamNames.split(PARAMETER_NAME_DELIMETER);
        List<JobParameter> jobParams = job.getJobParams();

        // Example: stored A, B, C and submitted "a,c,d" update A and C, append d, then remove B,
        // leaving A, C, d.
        for (int i = 0; i < namesList.length; i++) {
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

        // Deletion is done in a second pass over indexes so the list is not changed while it is
        // being scanned.
        List<Integer> paramsToRemoveIndex = new ArrayList<Integer>();
        for (int i = 0; i < jobParams.size(); i++) {
            JobParameter parameter = jobParams.get(i);
            int index = getVariableIndex(parameter.getName(), namesList);
            if (index == INVALID_INDEX)
                paramsToRemoveIndex.add(i);
        }
        // remove from the highest index down so earlier removals don't shift later ones
        for (int i = paramsToRemoveIndex.size() - 1; i >= 0; i--)
            jobParams.remove(paramsToRemoveIndex.get(i).intValue());
    }

    /**
     * Copies stored rule values into the selected type's parameter forms by position; the stored
     * rule needs at least as many entries as there are forms.
     */
    private void setJobRuleValueInfo(Job job, JobForm jobform) {
        jobform.setRuleId(job.getRule().getId());
        List<RuleParameterForm> forms =
                jobform.getRuleParameters().get(jobform.getSelectedRuleType());
        for (int i = 0; i < forms.size(); i++)
            forms.get(i).setRuleParamValue(job.getRule().getParams().get(i).getValue());
    }

    /**
     * Rebuilds the names and values the template page needs from the template's current variables,
     * not from the stored parameter list.
     */
    private void setJobParameterValueInfo(Job job, JobForm jobform) {
        Collection<TaskVariable> variables =
                JobFormPopulator.getTemplateParameters(job.getTemplateName());
        TaskVariable[] variableList = new TaskVariable[variables.size()];
        StringBuilder parameterNames = new StringBuilder();
        String[] parameterValues = new String[variables.size()];
        variableList = variables.toArray(variableList);
        for (int i = 0; i < variableList.length; i++) {
            if (parameterNames.length() > 0)
                parameterNames.append(PARAMETER_NAME_DELIMETER);
            parameterNames.append(variableList[i].getMappedName());
            int index = getParameterIndex(variableList[i].getMappedName(),
                    job.getJobParams());
            // A variable with no stored parameter of that name leaves a null in its slot of the
            // value array.
            if (index != INVALID_INDEX)
                parameterValues[i] = job.getJobParams().get(index).getValue();
        }
        jobform.setJobParamNames(parameterNames.toString());
        jobform.setValue(parameterValues);
    }

    /**
     * Returns the first match, ignoring case, so the case of stored names does not matter when the
     * form's names are compared with them.
     */
    private int getParameterIndex(String parameterName, List<JobParameter> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equalsIgnoreCase(parameterName))
                return i;
        }
        return INVALID_INDEX;
    }

    /**
     * Reverse of getParameterIndex, searching the submitted names for a stored parameter name,
     * again ignoring case.
     */
    private static int getVariableIndex(String variableName, String[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equalsIgnoreCase(variableName))
                return i;
        }
        return INVALID_INDEX;
    }

    /**
     * Builds a new Rule entirely from the form: the type comes from the job manager by the
     * selected name, one parameter per type parameter, parsed dates, and the timer and callback
     * classes.
     */
    private Rule createRule(JobForm jobform) {
        IJobManager jobMgr = JobManager.getInstance();
        Rule jobRule = new Rule();
        // The rule id is taken from the form, which getJob fills through setJobRuleValueInfo.
        jobRule.setId(jobform.getRuleId());
        RuleType ruleType = jobMgr.getRuleType(jobform.getSelectedRuleType());
        jobRule.setType(ruleType);
        String[] selectedRuleParams = JobFormPopulator.getRuleParamsForSelectedRule(jobform);
        List<RuleParameter> ruleParameters = createRuleParameters(jobRule, selectedRuleParams);
        jobRule.setParams(ruleParameters);
        jobRule.setStartDate(getStartDate(jobform));
        jobRule.setEndDate(getEndDate(jobform));

        RuleTypeInfoLoader infoLoader = RuleTypeInfoLoader.getInstance();
        String timeClass = infoLoader.getTimerClass(jobform.getSelectedRuleType());
        jobRule.setTimeClass(timeClass);

        RuleCallbackClassFinder callbackFinder = new RuleCallbackClassFinder();
        String callbackClass = callbackFinder.getCallbackClass(
                Boolean.valueOf(jobform.getIsAssociatedWithTitles()),
                EntityType.valueOf(jobform.getEntityType()), ruleParameters, ruleType.getParams(), jobform.getSpec());
        jobRule.setCallbackClass(callbackClass);

        return jobRule;

    }

    /**
     * Returns null when the field is blank or does not parse, so an unparseable end date is only
     * logged and the rule ends up with no end date.
     */
    private Date getEndDate(JobForm jobform) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        // Strict parsing rejects values such as a day past the end of the month instead of rolling
        // them into the next month.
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

    private Date getStartDate(JobForm jobform) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        dateFormat.setLenient(false);
        // Starts from the current moment, so a blank or unparseable start date means the rule
        // starts now.
        Date startDate = new Date();
        if (jobform.getJobStartDate() != null &&
                jobform.getJobStartDate().trim().length() > 0) {
            try {
                startDate = dateFormat.parse(jobform.getJobStartDate());
            } catch (ParseException e) {
                logger.error("Error while parsing start date: " + e.toString());
            }
        }
        return startDate;
    }

    /**
     * Splits the comma-joined names and pairs each with the value at the same index; the values
     * array must have at least as many entries as there are names.
     */
    private List<JobParameter> createJobParameters(Job parent, String names, String[] values) {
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
     * Parameter orders are numbered from 1 in the rule type's parameter order; ruleParamValue must
     * have at least one entry per type parameter.
     */
    private List<RuleParameter> createRuleParameters(Rule rule, String[] ruleParamValue) {
        List<RuleParameter> ruleParameters = new ArrayList<RuleParameter>();
        for (int i = 0; i < rule.getType().getParams().size(); i++) {

            RuleTypeParameter currRuletypeParameter =
                    rule.getType().getParams().get(i);
            RuleParameter parameter = new RuleParameter();
            setParameterValue(currRuletypeParameter, ruleParamValue[i], parameter);
            parameter.setRule(rule);
            parameter.setOrder(i + 1);
            ruleParameters.add(parameter);
        }
        return ruleParameters;
    }

    /**
     * A blank value, or a null one for an optional parameter, is replaced with the current date's
     * toString for DATE parameters and with DEFAULT_TIME for TIME parameters; any other value is
     * stored as given.
     */
    private void setParameterValue(RuleTypeParameter ruleTypeParameter,
            String value, RuleParameter parameter) {
        // Because && binds tighter than ||, this reads as (optional and null) or blank, so a blank
        // value on a required parameter also gets the default.
        if ((!ruleTypeParameter.getIsRequired() && value == null) ||
                value.trim().length() == 0) {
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
     * Joins the variables' mapped names without a trailing delimiter; for example, variables
     * mapped to x, y and z give "x,y,z", which createJobParameters and updateJobParameters later
     * split back apart.
     */
    private void setJobParamNames(Collection<TaskVariable> variables, JobForm jobform) {
        TaskVariable[] taskVariables = new TaskVariable[variables.size()];
        taskVariables = variables.toArray(taskVariables);
        StringBuilder parameterNames = new StringBuilder();

        for (int i = 0; i < taskVariables.length; i++) {
            if (parameterNames.length() > 0)
                parameterNames.append(PARAMETER_NAME_DELIMETER);
            parameterNames.append(taskVariables[i].getMappedName());
        }
        jobform.setJobParamNames(parameterNames.toString());
    }

    /**
     * Takes the first rule type in the list for the form's title association, so at least one such
     * rule type must exist or get(0) throws.
     */
    private void setSelectedRuleTypeToDefault(JobForm jobform) {
        IJobManager jobMgr = JobManager.getInstance();
        List<RuleType> rules =
                jobMgr.getRuleTypes(Boolean.valueOf(jobform.getIsAssociatedWithTitles()));
        logger.debug("setting selectedRuleType to " + rules.get(0).getName());
        jobform.setSelectedRuleType(rules.get(0).getName());
    }

}
