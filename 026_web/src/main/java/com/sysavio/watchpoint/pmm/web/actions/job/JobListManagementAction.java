/*
 * Backs a Struts job-list screen: it lists the jobs of one context (container) and deletes the
 * jobs selected there. DispatchAction picks deleteJobs or getJobs by request parameter. getJobs
 * resolves the container from the container cache and records its entity type and name on the
 * JobListForm. It then builds one JobForm per job through prepareJobForm, skipping schedule-only
 * jobs unless the form asks for them. deleteJobs deletes each checked id, records a message for
 * each, and forwards by the entity type that getJobs stored on the form.
 */
package com.sysavio.watchpoint.pmm.web.actions.job;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameterConstants;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.ui.JobUIConstants;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobListForm;
import com.sysavio.watchpoint.pmm.web.util.JobFormPopulator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

public class JobListManagementAction extends DispatchAction{
	
	/**
	 * Forward names passed to mapping.findForward, so each must match a forward defined for this
	 * action in the Struts configuration.
	 */
	private static String PARTNER_JOB_LIST = "partnerJobList";
	private static String SERVICE_JOB_LIST = "serviceJobList";
	private static String JOB_LIST = "jobList";
	private static String GET_JOBS = "getJobs"; 
	/**
	 * Registry key under which getJobs looks up the cache that maps context ids to containers.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	
	private Logger logger = Logger.getLogger(JobListManagementAction.class);
	
	/**
	 * Each id is parsed outside the try block, so a non-numeric id throws out of the method and
	 * stops the loop, while jobs deleted before it stay deleted. A failure inside deleteJob is
	 * caught instead: it adds an error message and the loop moves on. An empty selection (the
	 * form's default) deletes nothing.
	 */
	public ActionForward deleteJobs(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
		JobListForm jobListform = (JobListForm)form;
		IJobManager jobMgr = JobManager.getInstance();
		String[] jobIdsForDeletion =  jobListform.getJobIds();
		ActionMessages messages = new ActionMessages();
		for(int i=0;i<jobIdsForDeletion.length;i++){
			long jobIdToDelete = Long.parseLong(jobIdsForDeletion[i]);
			try {
				jobMgr.deleteJob(jobIdToDelete);
				logger.debug("Job ["+jobIdToDelete +"] is deleted");
				messages.add("infoMessages", new ActionMessage(JobUIConstants.DISPLAY_MESSAGE, "Job ["+jobIdToDelete +"] deleted successfully."));
			} catch (Exception e) {
				messages.add("errorMessages", new ActionMessage(JobUIConstants.DISPLAY_ERRORS, "Job ["+jobIdToDelete +"] could not be deleted."));
				logger.error("Error while deleting job(id: "+jobIdToDelete+"): ", e);
			}			
		}
		// Both request attributes get the same collection; the property keys infoMessages and
		// errorMessages let the page tell the two kinds apart.
		saveErrors(request, messages); 
		saveMessages(request, messages);
		
		// entityType must be non-null here. The match ignores case: SERVICE goes to
		// serviceJobList; PARTNER or SELF go to partnerJobList; any other value goes to the
		// getJobs forward.
		if(jobListform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString())){
			return mapping.findForward(SERVICE_JOB_LIST);
		} else if(jobListform.getEntityType().equalsIgnoreCase(EntityType.PARTNER.toString()) || jobListform.getEntityType().equalsIgnoreCase(EntityType.SELF.toString())){
			return mapping.findForward(PARTNER_JOB_LIST);
		}
		return mapping.findForward(GET_JOBS);
	}
	
	public ActionForward getJobs(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		JobListForm jobListForm = (JobListForm)form;
		String contextId = jobListForm.getContextId();
		
		//get the context (container) object from the contextId
		ICacheService<IContainer> containerCache = (ICacheService)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		// contextId must be a numeric string, and the container must be in the cache, because the
		// result is used without a null check.
		IContainer container = containerCache.get(new Long(contextId));
		
		// A partner container whose partner type is SELF is labelled with PartnerType.SELF, which
		// deleteJobs later matches against EntityType.SELF. Other partners use the container
		// type's toString(), and non-partner containers use the enum name().
		if(container.getContainerType() == ContainerType.PARTNER){
			if(((Partner)container).getType() == PartnerType.SELF)
				jobListForm.setEntityType(PartnerType.SELF.toString());
			else	
				jobListForm.setEntityType(container.getContainerType().toString());
		}
		else
			jobListForm.setEntityType(container.getContainerType().name());
		jobListForm.setName(container.getContainerName());
		
		JobForm jobForm;
		List<JobForm> jobForms = new ArrayList<JobForm>();
		
		IJobManager jobManager = JobManager.getInstance();
		List<Job> lsJobs = jobManager.getAllJobs(Long.parseLong(contextId));		
		// Defaults to true in JobListForm, so schedule-only jobs are listed unless the request
		// turns the flag off.
		boolean includeScheduleJobs = jobListForm.isIncludeScheduleOnlyJobs();
		
		// Counts only the jobs that pass the filter. Example: 5 jobs of which 2 are schedule-only,
		// with the flag false, gives 3.
		int iTotalRecords = 0;
		Iterator it = lsJobs.iterator();
		while(it.hasNext()){			
			Job job = (Job)it.next();
			if(!includeScheduleJobs){				
				if(job.isScheduleOnly()){
					continue;					
				}
			}
			
			logger.debug("Job Name is---->"+job.getName());
					
			jobForm = new JobForm();
			// Spec and entity type are copied from the list form first; prepareJobForm then
			// replaces entityType with a value worked out from the job's own context.
			jobForm.setSpec(jobListForm.getSpec());
			jobForm.setEntityType(jobListForm.getEntityType());
			jobForm = prepareJobForm(job, jobForm);
			jobForms.add(jobForm);
			iTotalRecords++;
		}
		logger.debug("Total number of records -->"+iTotalRecords);
		jobListForm.setTotalRecords(iTotalRecords);
		// The same object is stored, so the job list attached two lines later is still visible
		// through this attribute.
		request.setAttribute("Search_Criteria", jobListForm);
		
		jobListForm.setJobList(jobForms);
		return mapping.findForward(JOB_LIST);
	}
	
	
	/**
	 * Fills the given form in place and returns that same instance. The job's context and its
	 * container must be non-null.
	 */
	private JobForm prepareJobForm(Job job, JobForm jobForm){
		jobForm.setId(job.getId());
		jobForm.setContextId(job.getContext().getId());
		jobForm.setName(job.getName());
		jobForm.setEntityName(job.getContext().getContainer().getContainerName());
		if(job.getContext().getContainerType() == ContainerType.PARTNER){
			if(((Partner)job.getContext().getContainer()).getType() == PartnerType.SELF)
				jobForm.setEntityType(PartnerType.SELF.toString());
			else	
				jobForm.setEntityType(job.getContext().getContainer().getContainerType().toString());
		}
		else
			jobForm.setEntityType(job.getContext().getContainerType().name());	
		
		jobForm.setScheduleOnly(job.isScheduleOnly());
		
		// A ruleset parameter takes priority over a template. If the job has neither, runTemplate
		// stays false and no selection is set. getTemplateName() must be non-null for the isEmpty
		// check.
		if(job.getJobParameter(JobParameterConstants.RULESET_ID) != null){
			jobForm.setRunTemplate(false);
			jobForm.setSelectedRuleSetId(job.getJobParameter(JobParameterConstants.RULESET_ID).getValue());
		}
		else if(!job.getTemplateName().isEmpty()){
			jobForm.setRunTemplate(true);
			jobForm.setSelectedTemplate(job.getTemplateName());
			jobForm.setSelectedPriority(job.getPriority().name());
		}
		
		// Called after the selection fields are filled, so those values are already on the form
		// when the populator runs.
		JobFormPopulator.populateRulesets(jobForm);
		
		JobFormPopulator.setScheduleRuleString(job, jobForm);
				
		// Stored as the string "YES" or "NO", not as a boolean.
		if(job.isTitleAssociated()){
			jobForm.setIsAssociatedWithTitles("YES");
		}
		else{
			jobForm.setIsAssociatedWithTitles("NO");
		}
		return jobForm;
	}
}
