package com.sysavio.watchpoint.pmm.web.actions.job;

import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.web.formbeans.job.SchedulerJobListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.UIWOJob;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * This action lists the scheduler jobs of a partner or site context and handles
 * dissociation of jobs from the partner.
 */
public class SchedulerJobListManagementAction  extends DispatchAction {

	private static final String DELETE_SUCCESS = "job.delete.success";
	private static final String DISPLAY_ERRORS = "job.delete.errors";
	/**
	 * Forward name that must match a forward in the Struts mapping of this action.
	 */
	private static String PARTNER_JOB_LIST = "list";
	
	
	private Logger logger = Logger.getLogger(SchedulerJobListManagementAction.class);
	
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	/**
	 * Obtains the jobs associated with a partner or site contextId and set them to be displayed.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getJobsForPartner(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		SchedulerJobListForm listForm = (SchedulerJobListForm)form;
		long contextId = listForm.getContextId();
		
		ICacheService<IContainer> containerCache = 
			(ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		
		// The container cached under the context id is cast to Partner, so a context that maps to
		// any other container type fails here with a ClassCastException.
		Partner partner = (Partner)containerCache.get(contextId);
		listForm.setPartnerId(partner.getId());
		listForm.setPartnerName(partner.getName());
		listForm.setPartnerType(partner.getType().name());
		
		List<WOJob> lsJobs;
		// A SELF partner stands for the site, so every job of that entity type is listed rather
		// than only those tied to this partner's id.
		if (partner.getType() == PartnerType.SELF) {
			// site context
			lsJobs = 
				getWOScheduler().getSchedulesByAssociatedEntityType(partner.getType().name());
		}
		else {
			// partner context
			lsJobs = 
				getWOScheduler().getSchedulesByAssociatedEntity(partner.getType().name(), partner.getId());
		}
		
		for (WOJob job: lsJobs)
		{
			listForm.add(convert(job));
		}
		
		
		return mapping.findForward(PARTNER_JOB_LIST);
	}
	
	
	/**
	 * Dissociates the scheduler jobs (partner to job association is deleted) from the pmm, 
	 * but the job is not deleted from the scheduler entirely.
	 * Used in either partner context or site context.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return the page for listing the jobs
	 * @throws Exception
	 */
	public ActionForward dissociateJobs(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		SchedulerJobListForm jobListform = (SchedulerJobListForm)form;
		ActionMessages errorMessages = new ActionMessages();
		ActionMessages messages = new ActionMessages();
		// we will delete associations for all selected jobs. 
		TransactionManager tm = getTransactionManager();
		// Every dissociation in the loop runs in one transaction, so a failure on any job rolls
		// back those already done and the success message is never added.
		tm.begin();
		try
		{
			// When no job was selected the transaction still commits, and the success message is
			// still shown.
			if (jobListform.getJobIds() != null)
			{
				for (long jobId : jobListform.getJobIds())
				{
					// Dissociate
					getWOScheduler().dissociate(jobId, jobListform.getPartnerId());

				}
			
			}
			tm.commit();
			messages.add("infoMessages", new ActionMessage(SchedulerJobListManagementAction.DELETE_SUCCESS));
		}
		catch (Exception e)
		{
			if (tm.getStatus() != Status.STATUS_NO_TRANSACTION)
				tm.rollback();
			errorMessages.add("errorMessages", new ActionMessage(SchedulerJobListManagementAction.DISPLAY_ERRORS, e.getLocalizedMessage()));
			logger.error("Exception while deleting partner jobs(" + jobListform.getJobIds() + ")", e);
		}
		
		saveErrors(request, errorMessages);
		saveMessages(request, messages);
		
		// fall through and redisplay list of jobs.
		return getJobsForPartner(mapping, jobListform, request, response);
	}
	
	/**
	 * Looked up again on each call; a naming failure is rethrown unchecked and so escapes the
	 * action.
	 */
	private IWOScheduler getWOScheduler()
	{
    	try 
    	{
    		InitialContext ic = new InitialContext();
    		return (IWOScheduler)ic.lookup("/cms/WOScheduler/local");
    	} 
    	catch (NamingException e) 
    	{
    		throw new RuntimeException(e);
    	}
	}
	
	
	private TransactionManager getTransactionManager()
	{
		try
		{
			InitialContext ic = new InitialContext();
			return (TransactionManager)ic.lookup("java:TransactionManager");
		}
		catch (Exception e)
		{
			
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Converts a scheduler job into the job representation used by the UI.
	 * 
	 * @param job
	 * @return
	 */
	private UIWOJob convert (WOJob job)
	{
		UIWOJob uiWOJob = new UIWOJob();
		uiWOJob.setId(job.getId());
		uiWOJob.setJobId(job.getJobId());
		uiWOJob.setActive(job.isActive());
		uiWOJob.setName(job.getName());
		// Throws NullPointerException if the job has no rule or the rule has no type.
		uiWOJob.setRuleType(job.getRule().getType().name());
		uiWOJob.setRuleParams(convert(job.getRule().getParams()));
		uiWOJob.setTemplate(job.getTemplateName());
		return uiWOJob;
	}
	
	/**
	 * Takes the job rule parameters, expected in order, and returns their values as strings.
	 * 
	 * @param params
	 * @return
	 */
	private String[] convert(List<ScheduleRuleParameter> params)
	{
		assert params != null;
		
		String[] paramsStrArr = new String[params.size()];
		int i = 0;
		for (ScheduleRuleParameter param : params)
		{
			// The parameters must arrive sorted by order starting at 0; this is checked only when
			// assertions are on, and otherwise the values are copied in list order.
			assert param.getOrder() == i;
			paramsStrArr[i++] = param.getValue();
		}
		
		return paramsStrArr;
	}
	
}
