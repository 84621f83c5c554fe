/*
 * Deletes the jobs checked on a list page and returns to the matching job list. Each job id on the
 * form is passed to the job manager's deleteJob, one info or error message is collected per id,
 * and the forward is chosen by the form's entity type.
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
	private static String PARTNER_JOB_LIST = "partnerJobList";
	private static String SERVICE_JOB_LIST = "serviceJobList";
	private Logger logger = Logger.getLogger(JobListManagementAction.class);
	
	public ActionForward deleteJobs(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JobListForm jobListform = (JobListForm) form;
		IJobManager jobMgr = JobManager.getInstance();

		String[] jobIdsForDeletion = jobListform.getJobIds();
		ActionMessages messages = new ActionMessages();
		for (int i = 0; i < jobIdsForDeletion.length; i++) {
			// A non-numeric id throws here and ends the request, after earlier ids in the array
			// have already been passed to deleteJob.
			long jobIdToDelete = Long.parseLong(jobIdsForDeletion[i]);
			boolean deleted = jobMgr.deleteJob(jobIdToDelete);
			if (deleted) {
				logger.debug("Job [" + jobIdToDelete +
						"] is deleted -->" + deleted);
				messages.add("infoMessages", 
						new ActionMessage(JobUIConstants.DISPLAY_MESSAGE,
								"Job [" + jobIdToDelete +
								"] deleted successfully."));
			} else {
				messages.add("errorMessages",
						new ActionMessage(JobUIConstants.DISPLAY_ERRORS,
								"Job [" + jobIdToDelete +
								"] could not be deleted."));
			}

		}
		// The same collection is stored under both the error and message request keys, so the page
		// tells outcomes apart by the infoMessages and errorMessages properties.
		saveErrors(request, messages);
		saveMessages(request, messages);
		
		// Matching ignores case, so "service" also goes to serviceJobList; any other value goes to
		// the partner list.
		if (jobListform.getEntityType().equalsIgnoreCase(EntityType.SERVICE.toString())) {
			return mapping.findForward(SERVICE_JOB_LIST);
		}else{
			return mapping.findForward(PARTNER_JOB_LIST);
		}
	}

}
