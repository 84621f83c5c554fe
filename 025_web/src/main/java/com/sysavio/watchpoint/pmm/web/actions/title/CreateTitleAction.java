package com.sysavio.watchpoint.pmm.web.actions.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.watchpoint.pmm.web.util.TitleFacade;
import com.sysavio.watchpoint.pmm.web.util.TitleHelper;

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
 * create - Populates the form with the required data. Such as specs, unmapped assets
 * save - Creates a new title using the TitleService Layer.
 * When creating the title this class does not allows the access of TitleService outside the
 * scope of the WebClient Layer. It passes the calls to TitleFacade which in turn calls TitleService.
 * @see TitleForm
 * @see TitleFacade
 * <p>
 */
public class CreateTitleAction extends TitleAction {
    /** Setup logger. */
    private static final Logger logger = Logger.getLogger(CreateTitleAction.class);

    /**
     * Message key for the error in retrieving unmapped assets.
     */
    private static final String ERROR_UNMAPPEDFILES_LISTFAILURE = "error.title.unmappedFiles.listFailure";
  
    /** Forward to the form to create a title. */
    private static final String FORWARD_CREATE_FORM = "create";

    /** Forward for a successful save. */
    private static final String FORWARD_SAVE_SUCCESS = "success";

    /**
     * Populates the create form with the specifications and unmapped assets and, when
     * specifications exist, with the titles data for the selected (or first) specification.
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
    public ActionForward create(final ActionMapping am,
                                final ActionForm af,
                                final HttpServletRequest req,
                                final HttpServletResponse resp) throws Exception
    {
        TitleForm form = (TitleForm) af;
        
        initializeListOptions(form, req);
        // With no specifications there is no type to default to, so titles data is left unset and
        // the form shows only the list options.
        if (!(form.getTypes() == null || form.getTypes().isEmpty())) {
            // A type already on the form is kept, so a re-rendered form keeps the user's choice of
            // specification.
            if (form.getType() == null)
                // Set the first to default if no value chosen yet.
                form.setType(form.getTypes().get(0).getValue());

            // Runs after the default is chosen so the titles data always matches the type the form
            // will show.
            form.setTitlesData(TitleHelper.getTitlesDataForSpec(form.getType()));
        }
        
        return (am.findForward(FORWARD_CREATE_FORM));
    }

    /**
     * Creates a title for the selected specification and saves the form data into it.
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
            // A new empty title is built for the chosen specification first, and the form data is
            // then saved into it; a failure in either step lands in the handlers below.
            Title newEmptyTitle = TitleFacade.createTitlesForSpecification(form.getType());
            save(form, newEmptyTitle);
        }
        catch (ValidationException ve) {
        	// Each validation message becomes one Struts message, with its code as the resource
        	// key and its properties as the placeholder arguments, in the same order.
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

             // Stored as messages, not errors, so the page must read them from the messages
             // collection to show validation failures.
             saveMessages(req, actionMessages);

            // Fill in the form items which would be displayed to re-render the form.
            initializeListOptions(form, req); 
            return (am.findForward(FORWARD_CREATE_FORM));
        }
        catch (Exception e) {
            logger.error("Failed to save the title", e);
            
            // Display error on form
            ActionMessages errors = new ActionMessages();
            // The second argument false makes Struts show the exception text as literal text
            // rather than look it up as a resource key.
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(e.getMessage(), false));
            addErrors(req, errors);
            initializeListOptions(form, req);
            
            return (am.findForward(FORWARD_CREATE_FORM));
        }
        
        // Reached only when both creating and saving finished without an exception.
        return (am.findForward(FORWARD_SAVE_SUCCESS));
    }
    
    /**
     * Set the specifications and unmapped assets in the form.
     * @param form TitleForm
     * @param req HttpServletRequest
     */
    private void initializeListOptions(TitleForm form, HttpServletRequest req) {
        form.setTypes(TitleFacade.getSpecifications());
        // Starts empty so that, if the lookup fails, the form still gets an empty list rather than
        // null.
        List<HTMLOption> unmappedFiles = new ArrayList(0);
        try {
            unmappedFiles = TitleFacade.getUnmappedFiles();
        }
        catch (Exception e) {
            logger.error("Exception while getting list of unmapped assets", e);
            // A failure to list unmapped assets is reported on the page but does not stop the form
            // from rendering.
            ActionMessages actionMessages = new ActionMessages();
            ActionMessage actionMessage = new ActionMessage(ERROR_UNMAPPEDFILES_LISTFAILURE);
            actionMessages.add(ActionMessages.GLOBAL_MESSAGE, actionMessage);
            addErrors(req, actionMessages);
        }
        form.setUnmappedFiles(unmappedFiles);       
    }
    
    
}
