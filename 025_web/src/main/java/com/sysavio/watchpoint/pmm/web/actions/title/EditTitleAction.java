package com.sysavio.watchpoint.pmm.web.actions.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.watchpoint.pmm.web.util.TitleFacade;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Saves title using TitleService
 * Assumes that the corresponding form for this action is TitleForm.
 * Two actions are supported
 * edit - Populates the form with the required data.
 * save - Saves a title using the TitleService Layer.
 * When updating the title this class does not allows the access of TitleService outside the scope of the WebClient Layer.
 * It passes the calls to TitleFacade which in turn calls TitleService.
 * @see TitleForm
 * @see TitleFacade
 * <p>
 */
public class EditTitleAction extends TitleAction {
    /** Setup logger. */
    private static final Logger logger = Logger.getLogger(EditTitleAction.class);
    /** Forward to the form for editing a title. */
    private static final String FORWARD_EDIT_FORM = "edit";

    /**
     * Message key for the error in retrieving unmapped assets.
     */
    private static final String ERROR_UNMAPPEDFILES_LISTFAILURE = "error.title.unmappedFiles.listFailure";
  
    /** Forward for a successful save. */
    private static final String FORWARD_SAVE_SUCCESS = "success";

    /**
     * Populates the edit form from the stored title along with the list options.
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
    public ActionForward edit(final ActionMapping am,
                                final ActionForm af,
                                final HttpServletRequest req,
                                final HttpServletResponse resp) throws Exception
    {
        TitleForm form = (TitleForm) af;
        // Loads the stored title by the form id, never an external one.
        populateForm(form, false);
        // Runs after the form is populated because the provider instances depend on the form's
        // type and the unmapped assets on whether it is editable.
        populateFormListOptions(form, req); 
        
        return (am.findForward(FORWARD_EDIT_FORM));
    }


    /**
     * Saves the form data into the stored title.
     * On failure the form is re-rendered with the errors.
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
    public ActionForward save(final ActionMapping am,
                              final ActionForm af,
                              final HttpServletRequest req,
                              final HttpServletResponse resp) throws Exception
    {
        TitleForm form = (TitleForm) af;
        try {
            // The stored title is looked up again on every save, so the form data is written over
            // its current state.
            Title dbTitle = TitleFacade.findTitle(form.getId());
            save(form, dbTitle);
        }
        catch (ValidationException ve) {
            logger.error("The title failed validation.", ve);
        	// Validation codes and properties turn into Struts messages the same way as on the
        	// create page.
        	List<ValidationMessage> validationMessages = ve.getValidationMessages();
        	ActionMessages actionMessages = new ActionMessages();
        	ActionMessage actionMessage = null;
        	String key;
        	Object[] values;

        	for(ValidationMessage message : validationMessages) {
        	   key = message.getCode();
        	   values = message.getProperties().toArray();
        	   actionMessage = new ActionMessage(key, values);
        	   actionMessages.add("Title Validation", actionMessage);
        	}
             saveMessages(req, actionMessages);

            // Refresh lists in the form
            populateFormListOptions(form, req); 
            return (am.findForward(FORWARD_EDIT_FORM));
        }
        catch (Exception e) {
            logger.error("Failed to save the title", e);
            
            // Display error on form
            ActionMessages errors = new ActionMessages();
            // Shown as literal text: false stops Struts from treating the exception message as a
            // resource key.
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(e.getMessage(), false));
            addErrors(req, errors);
            populateFormListOptions(form, req);       
            return (am.findForward(FORWARD_EDIT_FORM));
        }
        
        return (am.findForward(FORWARD_SAVE_SUCCESS));

    }


    /**
     * Populate the non-title specific list options.
     * @param form Title edit form
     * @param req HTTP request
     * @throws Exception on error
     */
    private void populateFormListOptions(final TitleForm form, final HttpServletRequest req) throws Exception {
        form.setTypes(TitleFacade.getSpecifications());
        // Provider instances are listed for the form's current type, so the type must already be
        // set.
        form.setAssetDBs(TitleFacade.getTitleProviderInstances(form.getType()));
        // Unmapped assets are only fetched for editable titles, since only those can be given new
        // assets.
        if (form.isEditable()) {
            // Editable so populate with list of possible assets
            List<HTMLOption> unmappedFiles = new ArrayList(0);
            try {
                // A failure here puts an error on the page but still leaves an empty list, so the
                // form renders.
                unmappedFiles = TitleFacade.getUnmappedFiles();
            }
            catch (Exception e) {
                logger.error("Exception while getting list of unmapped assets", e);
                ActionMessages actionMessages = new ActionMessages();
                ActionMessage actionMessage = new ActionMessage(ERROR_UNMAPPEDFILES_LISTFAILURE);
                actionMessages.add(ActionMessages.GLOBAL_MESSAGE, actionMessage);
                addErrors(req, actionMessages);
            }
            form.setUnmappedFiles(unmappedFiles);          
        }
    }

}
