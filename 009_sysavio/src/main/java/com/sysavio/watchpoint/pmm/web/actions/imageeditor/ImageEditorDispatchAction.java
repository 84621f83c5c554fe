/*
 * Shows the image editor page: load does no processing and only forwards to the view mapped as
 * imageEditor.
 */
package com.sysavio.watchpoint.pmm.web.actions.imageeditor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ImageEditorDispatchAction extends DispatchAction
{
    /**
     * Called by DispatchAction when the dispatch parameter names load; the form, request and
     * response are ignored.
     */
    public ActionForward load(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                              HttpServletResponse response)
            throws Exception
    {

        return mapping.findForward("imageEditor");

    }

}
