/*
 * Shows the direct child partners of the partner identified by a form's context id, opens the
 * search for new children, and detaches selected children. Each method resolves the parent through
 * IPartnerManagement.getPartnerByContextId. The list methods then look up children by the parent's
 * affiliation code and convert them into PartnerForm beans for the childList view.
 * preparePartnerAssociate instead seeds a fresh ChildSearchForm with the parent's context id and
 * name and stores it in the session before forwarding to the search page.
 * PartnerChildrenSearchAction handles the requests from that page. Every method publishes its form
 * under the Search_Criteria request attribute.
 */
package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.child.ChildListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.child.ChildSearchForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction for viewing/disassociating children partner of a parent partner.
 */
public class PartnerChildrenDispatchAction extends DispatchAction {

    /**
     * Looked up once when the action is created; Struts shares one action instance across
     * requests, so this class keeps no per-request state in fields.
     */
    private IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);


    public ActionForward getChildrenForPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {

        ChildListForm formBean = (ChildListForm) actionForm;

        // The form's context id is converted to a long; all three methods key the parent partner
        // by it.
        long contextId = Long.valueOf(formBean.getContextId());
        IPartnerManagement partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        Partner partner = partnerManagement.getPartnerByContextId(contextId);
        partner.getId();

        formBean.setName(partner.getName());
        formBean.setSelf("false");
        // Only direct children of the parent's affiliation code are listed, and the form's child
        // list is left untouched when none are found.
        List<Partner> childList = partnerManager.findDirectChildPartners(partner.getAffiliationCode());
        if (childList != null && !childList.isEmpty()) {
            formBean.setChildList(convertToPartnerForm(childList));
        }
        request.setAttribute("Search_Criteria", formBean);

        return actionMapping.findForward("childList");
    }

    public ActionForward preparePartnerAssociate(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                                 HttpServletResponse response) throws Exception {

        ChildListForm formBean = (ChildListForm) actionForm;
        // Get the Partner name so it can be set into the search form
        long contextId = Long.valueOf(formBean.getContextId());
        IPartnerManagement partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        Partner partner = partnerManagement.getPartnerByContextId(contextId);

        // Set the name and context as hidden values for the form bean
        formBean.setName(partner.getName());
        // A new bean is built rather than reusing the list form, so the search page starts with no
        // results and no selection.
        ChildSearchForm childSearchForm = new ChildSearchForm();
        childSearchForm.setContextId(formBean.getContextId());
        childSearchForm.setName(formBean.getName());

        HttpSession session = request.getSession(true);
        // Kept in the session so that the parent's context id and name are still available after
        // this request ends.
        session.setAttribute("childSearchForm", childSearchForm);

        request.setAttribute("Search_Criteria", childSearchForm);
        return actionMapping.findForward("childSearch");
    }

    public ActionForward disassociatePartners(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                              HttpServletResponse response) throws Exception {

        ActionMessages messages = new ActionMessages();
        ActionMessages errorMessages = new ActionMessages();

        ChildListForm formBean = (ChildListForm) actionForm;

        long contextId = Long.valueOf(formBean.getContextId());
        IPartnerManagement partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        // The parent is read before the children are detached, because its affiliation code is
        // needed to rebuild the list afterwards.
        Partner partner = partnerManagement.getPartnerByContextId(contextId);

        String[] selectedPartners = formBean.getSelectedPartners();
        try {
            if (selectedPartners != null) {
                partnerManager.disassociateChildrenPartners(selectedPartners, formBean.getContextId());
            }
        } catch (Exception e){
            errorMessages.add("errorMessages", new ActionMessage("Error occurred while processing. Partner was not disassociated", false));
        }
        // Start Building Partner/Child Partner List
        formBean.setName(partner.getName());
        // Reloaded after the change, so detached children no longer appear.
        List<Partner> childList = partnerManager.findDirectChildPartners(partner.getAffiliationCode());
        if (childList != null && !childList.isEmpty()) {
            formBean.setChildList(convertToPartnerForm(childList));
        }

        // With no partners selected nothing is called and no error arises, so the success message
        // is still shown.
        if (errorMessages.isEmpty()) {
            messages.add("infoMessages", new ActionMessage("Partner has been disassociated successfully.", false));
        }

        saveErrors(request, errorMessages);
        saveMessages(request, messages);

        request.setAttribute("Search_Criteria", formBean);
        return actionMapping.findForward("childList");
    }

    /**
     * Convert Collection<Partner> to Collection<PartnerForm>
     *
     * @param childList
     * @return Collection<PartnerForm>
     */
    private Collection<PartnerForm> convertToPartnerForm(List<Partner> childList) {

        List<PartnerForm> pFormList = new ArrayList<PartnerForm>();

        // Each Partner becomes a PartnerForm in list order, with the id turned into a string; a
        // missing or blank email becomes "", so an email of only spaces shows as empty.
        for (Partner partner : childList) {
            PartnerForm pForm = new PartnerForm();
            pForm.setTypeName(partner.getType().name());
            pForm.setName(partner.getName());
            pForm.setId(String.valueOf(partner.getId()));
            pForm.setProviderId(partner.getProviderId());
            if (partner.getContact() != null && partner.getContact().getEmail() != null && !partner.getContact().getEmail().trim().isEmpty()) {
                pForm.setEmail(partner.getContact().getEmail());
            } else {
                pForm.setEmail("");
            }
            
            
            pFormList.add(pForm);
        }

        return pFormList;
    }

}
