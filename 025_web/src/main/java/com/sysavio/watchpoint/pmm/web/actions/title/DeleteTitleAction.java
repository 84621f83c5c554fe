package com.sysavio.watchpoint.pmm.web.actions.title;

import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.MappingDispatchAction;

/**
 * Deletes a selected Title only if it is not associated with Planner lists
 * or approved Pitch schedules.
 * Assumes that the corresponding form for this action is TitleForm.
 * One action is supported:
 * delete - This action deletes the Title identified by the form id.
 * <p>
 */
public class DeleteTitleAction extends MappingDispatchAction {
    /** Setup logger. */
    private static final Logger logger = Logger.getLogger(DeleteTitleAction.class);

    /**
     * Deletes the title using the PersistenceService layer.
     *
     * @param mapping
     *            ActionMapping
     * @param actionform
     *            ActionForm
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @throws Exception
     *             on failure
     *  
     * @return ActionForward
     */
    
    public ActionForward delete(final ActionMapping mapping, 
                                final ActionForm actionform, 
                                final HttpServletRequest request, 
                                final HttpServletResponse response) 
                                throws Exception {
        
        TitleForm form = (TitleForm) actionform;
       
        ITitlePersistenceService service =
                                     ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
        ActionMessages messages = new ActionMessages();
        // Long.valueOf unboxes here; an id that is not numeric makes it throw, and the error is
        // not caught in this method.
        long titleId = Long.valueOf(form.getId());
        
        // A title linked to a planner or to an approved pitch schedule is kept, and the form
        // records whether deletion happened so the page can report it.
        if (canDeleteTitle(titleId)) {
            service.delete(titleId);
            form.setTitleDeleted(true);
        } 
        else {
            logger.error(titleId + " is associated with planner(s) or pitch schedule(s). Hence cannot delete it.");
            messages.add("errorMessages", new ActionMessage("title.delete.errors", 
                                                            "Title is associated with planner(s) or pitch schedule(s)."));
            saveErrors(request, messages);
            form.setTitleDeleted(false);
        }
        // Tells the result page that a single title was handled.
        request.setAttribute("Multiple Titles", false);
        return mapping.findForward("success");
    }

    /**
     * Returns true if title can be deleted. False otherwise. 
     * A title can be deleted only if it is not associated with any PLANNER or 
     * a PITCH schedule which is currently APPROVED.  
     * @param titleId
     * @return boolean
     */
    
    private boolean canDeleteTitle(long titleId) {
        ITitlePersistenceService service =
                                            ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
        // The title is loaded again here, so a title that no longer exists surfaces as a failure
        // inside this check.
        Title title = service.get(titleId);
        for (IAssetList list : title.getTitlelists()) {
            // Every title list is cast to Schedule; a list of another type would throw
            // ClassCastException.
            Schedule s = (Schedule) list;
            // Any planner blocks deletion whatever its status, while a pitch blocks it only when
            // APPROVED.
            if ((s.getType() == TitleListType.PLANNER) 
                || ((s.getType() == TitleListType.PITCH) && (s.getStatus() == ScheduleStatus.APPROVED))) {
                return false;
            }
        }
        return true;
    }
}
