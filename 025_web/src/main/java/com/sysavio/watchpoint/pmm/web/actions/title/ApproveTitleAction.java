package com.sysavio.watchpoint.pmm.web.actions.title;

import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.watchpoint.pmm.web.util.TitleFacade;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;

/**
 * Approves the title using TitleService.
 * Assumes that the corresponding form for this action is TitleForm. Two actions are supported:
 * <dl>
 *  <dt>approve</dt>
 *   <dd>Approves the Title</dd>
 *  <dt>disapprove</dt>
 *   <dd>Disapproves the Title</dd>
 * </dl>
 * <p>
 */
public class ApproveTitleAction extends TitleAction {

    // Forwards.
    private static final String FORWARD_EDIT_FORM  = "edit";

    // REST parameters
    private static final String FIELD_ID = "id";
    
    /**
     * Approves title using the TitleService layer.
     *
     * @param am
     *            ActionMapping
     * @param af
     *            ActionForm
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @return ActionForward
     * @throws Exception
     *             on failure
     */
    public ActionForward approve(final ActionMapping am,
                                 final ActionForm af,
                                 final HttpServletRequest req,
                                 final HttpServletResponse resp) throws Exception
    {
        TitleForm form = (TitleForm) af;
        TitleFacade.approve(form.getId());
        // Redirect rather than forward, so the edit page is reloaded by a new GET and refreshing
        // the browser does not repeat the approval.
        ActionRedirect redirect = new ActionRedirect(am.findForward(FORWARD_EDIT_FORM));
        // The id travels as a request parameter on the redirect because the form state of this
        // request does not carry over to the next one.
        redirect.addParameter(FIELD_ID, form.getId());
        return redirect;
    }

    /**
     * Disapproves title using the TitleService layer.
     *
     * @param am
     *            ActionMapping
     * @param af
     *            ActionForm
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @return ActionForward
     * @throws Exception
     *             on failure
     */
    public ActionForward disapprove(final ActionMapping am,
                                    final ActionForm af,
                                    final HttpServletRequest req,
                                    final HttpServletResponse resp) throws Exception
    {
        TitleForm form = (TitleForm) af;
        TitleFacade.disapprove(form.getId());
        // Same redirect-after-post pattern as approve: the edit page is reloaded for the same id,
        // whatever the new approval state is.
        ActionRedirect redirect = new ActionRedirect(am.findForward(FORWARD_EDIT_FORM));
        redirect.addParameter(FIELD_ID, form.getId());
        return redirect;
    }
}
