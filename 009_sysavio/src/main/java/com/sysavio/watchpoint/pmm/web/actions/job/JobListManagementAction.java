/*
 * Deletes the jobs whose ids arrive in a JobListForm, one at a time, through the JobManager
 * singleton. It records an info or error message for each job on the request, then forwards to the
 * service or partner job list page according to the form's entity type.
 */
package com.sysavio.watchpoint.pmm.web.actions.job;

import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.job.ui.JobUIConstants;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobListForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

public class JobListManagementAction extends DispatchAction {

	/**
	 * These are forward names looked up in the action mapping; deleteJobs chooses one by the
	 * form's entity type.
	 */
	private static String PARTNER_JOB_LIST = "partnerJobList";
	private static String SERVICE_JOB_LIST = "serviceJobList";
	
	private Logger logger = Logger.getLogger(JobListManagementAction.class);	

	public ActionForward deleteJobs(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		JobListForm jobListform = (JobListForm) form;
		IJobManager jobMgr = JobManager.getInstance();
		String[] jobIdsForDeletion = jobListform.getJobIds();

		ActionMessages messages = new ActionMessages();
		// Each id is deleted in its own try, so a failed job does not stop the rest. For ids 3 and
		// 7 where 7 fails, the request gets one info and one error message.
		for (int i=0; i<jobIdsForDeletion.length; i++) {
			long jobIdToDelete = Long.parseLong(jobIdsForDeletion[i]);
			try {
				jobMgr.deleteJob(jobIdToDelete);
				logger.debug("Job [" + jobIdToDelete + "] is deleted");
				messages.add("infoMessages", new ActionMessage(JobUIConstants.DISPLAY_MESSAGE,
						"Job [" + jobIdToDelete + "] deleted successfully."));
			} catch (Exception e) {
				messages.add("errorMessages", new ActionMessage(JobUIConstants.DISPLAY_ERRORS,
						"Job [" + jobIdToDelete + "] could not be deleted."));
				logger.error("Error while deleting job(id: "+ jobIdToDelete + "): ", e);
			}
		}
		// One messages object is stored under both the Struts error and message keys. Views tell
		// them apart by the infoMessages and errorMessages properties.
		saveErrors(request, messages);
		saveMessages(request, messages);
		
		// The match ignores case, and any entity type other than SERVICE goes to the partner list.
		if (jobListform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString()))
			return mapping.findForward(SERVICE_JOB_LIST);
		else
			return mapping.findForward(PARTNER_JOB_LIST);
	}
}
