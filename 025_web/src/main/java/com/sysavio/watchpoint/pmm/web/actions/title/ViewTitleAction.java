package com.sysavio.watchpoint.pmm.web.actions.title;

import com.sysavio.watchpoint.pmm.title.TitleServiceException;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.watchpoint.pmm.web.title.TitleExternalKeySerializer;
import com.sysavio.watchpoint.pmm.web.util.TitleFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Shows a stored title or an external one, and for an external title that fails to load shows an
 * error page instead.
 */
public class ViewTitleAction extends TitleAction{

    private static final Logger logger = Logger.getLogger(ViewTitleAction.class);

    // View page
    private static final String FORWARD_VIEW_PAGE = "view";
    private static final String FORWARD_ERROR_PAGE = "error";

    /**
     * Populates form with title data to view based on title ID provided in the form fields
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
    public ActionForward view(ActionMapping am, ActionForm af, HttpServletRequest req, HttpServletResponse resp) throws Exception{

        TitleForm titleForm = (TitleForm)af;
        // Done before the title is loaded so the list options are on the form even if loading
        // fails.
        populateListOptions(titleForm);
        populateForm(titleForm, false);
        return am.findForward(FORWARD_VIEW_PAGE);
    }

    /**
     * Populates form with an external title identified by the external key in the form fields.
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
    public ActionForward viewExternal(ActionMapping am, ActionForm af, HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        TitleForm titleForm = (TitleForm)af;
        populateListOptions(titleForm);

        try {
            // Only a TitleServiceException is turned into an error page; any other exception
            // passes out of the method.
            populateForm(titleForm, true);
        }
        catch (TitleServiceException tse) {
            logger.error("Failed to get external title for view.", tse);
            // The form still holds the raw input, so the source name and a readable key are set
            // before the error page shows them.
            updateForm(titleForm);     // Preserve external key description and external source name
            ActionMessages messages = new ActionMessages();
            ValidationMessage validationMessage = tse.getFailureMessage();
            String key = validationMessage.getCode();
            Object[] values = validationMessage.getProperties().toArray();
            ActionMessage actionMessage = new ActionMessage(key, values);
            // Saved as messages under its own property, so the error page must read that property
            // to show the failure.
            messages.add("Title.ExternalViewError", actionMessage);
            saveMessages(req, messages);
            return am.findForward(FORWARD_ERROR_PAGE);
        }

        return am.findForward(FORWARD_VIEW_PAGE);
    }

    /**
     * Populate list of specification types and title provider instances 
     * @param form TitleForm
     * @throws Exception
     */
    private void populateListOptions(TitleForm form) throws Exception {
        form.setTypes(TitleFacade.getSpecifications());
        form.setAssetDBs(TitleFacade.getTitleProviderInstances(form.getType()));
    }

    /**
     * Populate external titles view form to contain the original field values.
     * @param titleForm TitleForm
     */
    private void updateForm(final TitleForm titleForm) {
        // Get the name of the external source
        String externalSourceId = titleForm.getAssetDB();
        // Stays empty when no asset DB was chosen, so the page gets a blank name rather than null.
        String externalSourceName = "";
        if (externalSourceId != null && externalSourceId.trim().length() > 0) {
           ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
           ITitleProviderRegistry registry = 
                                      serviceRegistry.lookup(ITitleProviderRegistry.class);
           ITitleProvider provider = registry.getProviderForTitle(externalSourceId);
           // Assumes the registry has a provider for the id; if it does not, this throws and hides
           // the original failure.
           externalSourceName = provider.getProviderInstance(externalSourceId).getName();
        }
        titleForm.setAssetDBName(externalSourceName); // Preserve external source name

        // Get displayable external key description
        String updatedKey = describeTitleExternalKey(titleForm.getExternalKey());
        titleForm.setExternalKey(updatedKey); // Preserve external key description
    }

    /**
     * Create a displayable view for the user of a title external key.
     * <p>
     * The external key is stored serialized, and hence not easily viewable.
     * This methods deserializes the title external key and provides a
     * view of the key values as plain text.
     * @param externalKey title external key
     */
    private String describeTitleExternalKey(final String externalKey) {

        try {
            TitleExternalKeySerializer serializer = TitleExternalKeySerializer.newInstance();
            Map<String, String> externalKeys = serializer.deserialize(externalKey);
            StringBuilder buf = new StringBuilder();
            boolean isFirst = true;
            // Pairs come out in the map's iteration order, joined as "key: value" with ", "
            // between them, for example "a: 1, b: 2".
            for (String key : externalKeys.keySet()) {
                String value = externalKeys.get(key);
                if (isFirst) {
                    isFirst = false;
                }
                else {
                    buf.append(", ");
                }
                buf.append(key);
                buf.append(": ");
                buf.append(value);
            }
            return buf.toString();
        }
        catch (Exception e) {
            logger.warn("Failed to parse the Title external key: " + externalKey + " when creating displayable key.", e);
            // Falls back to the serialized key, so the user always sees something even when it
            // cannot be decoded.
            return externalKey; // Just display the serialized key if parsing failed
        }

    }
}
