/*
 * Lists the scheduler jobs tied to a partner and detaches selected jobs from that partner, as two
 * request methods chosen by the Struts dispatch parameter. getJobsForPartner resolves the partner
 * from the container cache by the form's context id, asks the scheduler for the matching jobs and
 * copies each one into a UI bean on the form. dissociateJobs runs the dissociation calls inside
 * one JTA transaction and records a success or error message. It then calls getJobsForPartner so
 * that the same list view is rebuilt. The scheduler and the transaction manager are looked up
 * again on each call rather than held in fields.
 */
package com.sysavio.watchpoint.pmm.web.actions.job;

import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.web.formbeans.job.SchedulerJobListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.UIWOJob;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.List;

import javax.naming.InitialContext;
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
 * Dispatch action class for listing and disassociating jobs from partners.
 */
public class SchedulerJobListManagementAction extends DispatchAction
{
    /**
     * Message resource key for the notice shown after the selected jobs are dissociated.
     */
    private static final String DELETE_SUCCESS = "job.delete.success";
    /**
     * Message resource key for the failure notice; the exception's localized message is passed as
     * its single argument.
     */
    private static final String DISPLAY_ERRORS = "job.delete.errors";
    /**
     * Forward name of the partner job list view; both request methods end on it.
     */
    private static String PARTNER_JOB_LIST = "list";
    /**
     * Key under which the container cache service is registered in the ServiceRegistry.
     */
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    private Logger logger = Logger.getLogger(SchedulerJobListManagementAction.class);

    /**
     * Populate the UI form for the given partner with a list of job
     * description beans.
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return an ActionForward to the view for displaying partner jobs
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	public ActionForward getJobsForPartner(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        SchedulerJobListForm listForm = (SchedulerJobListForm) form;
        long contextId = listForm.getContextId();
        ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
        // The cached entry must be a Partner, or the cast fails with ClassCastException; a null
        // result fails on the next line with NullPointerException.
        Partner partner = (Partner) containerCache.get(contextId);
        listForm.setPartnerId(partner.getId());
        listForm.setPartnerName(partner.getName());
        listForm.setPartnerType(partner.getType().name());
        List<WOJob> lsJobs;
        // A SELF partner gets every job registered for the SELF entity type, while any other
        // partner gets only the jobs bound to its own type and id.
        if (partner.getType() == PartnerType.SELF) {
            lsJobs = getWOScheduler().getSchedulesByAssociatedEntityType(partner.getType().name());
        } else {
            lsJobs = getWOScheduler().getSchedulesByAssociatedEntity(partner.getType().name(), partner.getId());
        }
        // Jobs are appended to the form in the order the scheduler returns them.
        for (WOJob job : lsJobs) {
            listForm.add(convert(job));
        }
        return mapping.findForward(PARTNER_JOB_LIST);
    }

    /**
     * Dissociate the selected jobs from the given partner.
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return an ActionForward which encapsulates the job list view
     * @throws Exception
     */
    public ActionForward dissociateJobs(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        SchedulerJobListForm jobListform = (SchedulerJobListForm)form;
        ActionMessages errorMessages = new ActionMessages();
        ActionMessages messages = new ActionMessages();

        // The lookup and begin sit outside the try, so a failure there propagates to Struts
        // instead of becoming a page error.
        TransactionManager tm = getTransactionManager();
        tm.begin();
        try
        {
            // With no jobs selected, an empty transaction is begun and committed and the success
            // message is still added.
            if (jobListform.getJobIds() != null)
            {
                for (long jobId : jobListform.getJobIds())
                    getWOScheduler().dissociate(jobId, jobListform.getPartnerId());
            }

            tm.commit();
            messages.add("infoMessages", new ActionMessage(DELETE_SUCCESS));
        }
        catch (Exception e)
        {
            // After a failed commit the thread may no longer be associated with a transaction, and
            // a JTA rollback would then throw IllegalStateException, so the status is checked
            // first.
            if (tm.getStatus() != Status.STATUS_NO_TRANSACTION)
                tm.rollback();
            errorMessages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, e.getLocalizedMessage()));
            logger.error("Exception while deleting partner jobs(" + jobListform.getJobIds() + ")", e);
        }

        saveErrors(request, errorMessages);
        saveMessages(request, messages);

        // The list is reloaded after the commit or rollback, so the page shows the jobs that are
        // still attached.
        return getJobsForPartner(mapping, jobListform, request, response);
    }

    private IWOScheduler getWOScheduler()
    {
        // JNDI name of the local scheduler bean, injected afresh on each call.
        return (IWOScheduler)InjectionUtil.injectInstance("cms/WOScheduler/local", IWOScheduler.class);
    }

    private TransactionManager getTransactionManager()
    {
        try
        {
            return (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        }
        catch (Exception e)
        {
            // Wraps the checked naming exception so that callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Flattens a job and its schedule rule into strings and primitives for the view; the job must
     * have a rule, or getRule().getType() throws NullPointerException.
     */
    private UIWOJob convert(WOJob job)
    {
        UIWOJob uiWOJob = new UIWOJob();
        uiWOJob.setId(job.getId());
        uiWOJob.setJobId(job.getJobId());
        uiWOJob.setActive(job.isActive());
        uiWOJob.setName(job.getName());
        uiWOJob.setRuleType(job.getRule().getType().name());
        uiWOJob.setRuleParams(convert(job.getRule().getParams()));
        uiWOJob.setTemplate(job.getTemplateName());

        return uiWOJob;
    }

    /**
     * Returns the rule parameter values in list order: for parameters with order 0, 1 and 2 the
     * result is [v0, v1, v2]. The asserts, active only when assertions are enabled, check that the
     * list is non-null and that each order equals its position.
     */
    private String[] convert(List<ScheduleRuleParameter> params)
    {
        assert (params != null);

        String[] paramsStrArr = new String[params.size()];
        int i=0;
        for (ScheduleRuleParameter param : params)
        {
            assert (param.getOrder() == i);
            paramsStrArr[i++] = param.getValue();
        }

        return paramsStrArr;
    }
}
