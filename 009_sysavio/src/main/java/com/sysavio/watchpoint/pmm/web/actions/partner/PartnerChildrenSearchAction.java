/*
 * Searches top-level partners by name as candidate children of the partner identified by the
 * form's context id, and associates the selected ones. searchPartners requires the
 * partnerNameFilter parameter. It drops candidates that share the parent's top-level affiliation
 * prefix, and the candidate whose name matches the name parameter, then sends the rest to the
 * childSearchResult view. associatePartners calls the partner service, then reloads the parent's
 * direct children. It hands them in a new ChildListForm to the childList view, the same view
 * PartnerChildrenDispatchAction uses. Both methods publish their form under Search_Criteria, and
 * failures become page messages instead of exceptions.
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

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * Dispatch Action for searching partners for potential association as a child.
 */
public class PartnerChildrenSearchAction extends DispatchAction {

    /**
     * Looked up once per action instance; the instance is shared across requests, so this field
     * holds only the service reference.
     */
    private IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);

    public ActionForward searchPartners(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {

        request.getSession(true);
        ChildSearchForm formBean = (ChildSearchForm) actionForm;
        // Converted up front, so the parent partner is resolved even when the search filter is
        // missing.
        long contextId = Long.valueOf(formBean.getContextId());
        boolean hasErrors = false;

        IPartnerManagement partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        Partner partner = partnerManagement.getPartnerByContextId(contextId);

        String partnerSearchName = request.getParameter("partnerNameFilter");
        String name = request.getParameter("name");
        // A null, empty or whitespace-only filter skips the search and reports "Partner Name is
        // required." under the name property.
        if (partnerSearchName != null && !partnerSearchName.trim().isEmpty()) {

            List<Partner> pList = partnerManager.searchTopLevelPartnersByName(partnerSearchName);
            //Filter out potential parents.
            String affiliationCode = partner.getAffiliationCode();
            if (affiliationCode != null) {
                // The prefix of length Partner.MIN_AFFILIATION_CODE_LEN is used as the top
                // parent's code; a shorter affiliation code makes substring throw
                // StringIndexOutOfBoundsException.
                String topParentACode = affiliationCode.substring(0, Partner.MIN_AFFILIATION_CODE_LEN);
                List<Partner> updatedList = removeParentCandidates(topParentACode, pList);
                // When filtering removes every candidate, the form's child list is not set.
                if (updatedList != null && !updatedList.isEmpty()) {
                    formBean.setChildList(convertToPartnerForm(updatedList, name));
                }
            } else if (pList != null && !pList.isEmpty()) {
                //Partner might be self
                formBean.setChildList(convertToPartnerForm(pList, name));
            }

        } else {
            ActionMessages messages = new ActionMessages();
            messages.add("name", new ActionMessage("Partner Name is required.", false));
            saveErrors(request, messages);
            saveMessages(request, messages);
            hasErrors = true;
        }


        formBean.setContextId(formBean.getContextId());
        // The name and the filter are echoed back so that the result page can show them again and
        // repeat the search.
        formBean.setName(name);
        formBean.setPartnerNameFilter(partnerSearchName);

        request.setAttribute("Search_Criteria", formBean);

        return actionMapping.findForward("childSearchResult");
    }

    public ActionForward associatePartners(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                           HttpServletResponse response) throws Exception {

        ActionMessages messages = new ActionMessages();
        ActionMessages errorMessages = new ActionMessages();
        ChildSearchForm formBean = (ChildSearchForm) actionForm;
        // Converted before associating so that the parent can be reloaded afterwards with the same
        // id.
        long contextId = Long.valueOf(formBean.getContextId());

        String[] selectedPartners = formBean.getSelectedPartners();
        try {
            if (selectedPartners != null) {
                partnerManager.associateChildrenPartners(selectedPartners, formBean.getContextId());
            }
        } catch (Exception e){
            errorMessages.add("errorMessages", new ActionMessage("Error occurred while processing. Partner was not associated", false));
        }

        // Start Building Partner/Child Partner List
        IPartnerManagement partnerManagement = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        Partner partner = partnerManagement.getPartnerByContextId(contextId);
        formBean.setName(partner.getName());

        // Reloaded after the association, so newly added children appear in the list.
        List<Partner> childList = partnerManager.findDirectChildPartners(partner.getAffiliationCode());
        if (childList != null && !childList.isEmpty()) {
            formBean.setChildList(convertToPartnerForm(childList, partner.getName()));
            // The success message is shown only when the reloaded child list is non-empty and
            // associating did not throw an exception.
            if (errorMessages.isEmpty()) {
                messages.add("infoMessages", new ActionMessage("Partner association created successfully.", false));
            }
        }

        // The result reaches the childList view as a ChildListForm carrying the search form's
        // context id, name and current child list, stored under both childListForm and
        // Search_Criteria.
        ChildListForm listForm = new ChildListForm();
        listForm.setContextId(formBean.getContextId());
        listForm.setName(formBean.getName());
        listForm.setChildList(formBean.getChildList());

        saveErrors(request, errorMessages);
        saveMessages(request, messages);
        request.setAttribute("childListForm", listForm);
        request.setAttribute("Search_Criteria", listForm);

        return actionMapping.findForward("childList");
    }

    /**
     * Convert Collection<Partner> to Collection<PartnerForm>
     *
     * @param childList
     * @return Collection<PartnerForm>
     */
    private Collection<PartnerForm> convertToPartnerForm(List<Partner> childList, String name) {

        List<PartnerForm> pFormList = new ArrayList<PartnerForm>();

        // Keeps input order and skips a partner whose name equals name ignoring case; a null name
        // skips nothing, because equalsIgnoreCase(null) is false. Blank emails become "" as in the
        // list action.
        for (Partner partner : childList) {
            //Remove Self from possible child list.
            if (!partner.getName().equalsIgnoreCase(name)) {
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
        }

        return pFormList;
    }

    /**
     * Returns a new list, empty for null or empty input. A candidate is dropped when its
     * affiliation code contains the prefix anywhere, not only at the start, and one with no code
     * is kept. With prefix ABC, the codes ABC12 and XABC are dropped, while XYZ1 and a null code
     * are kept.
     */
    private List<Partner> removeParentCandidates(String topParentACode, List<Partner> childList) {

        //Remove partners belonging to the top level parent.
        List<Partner> updatedList = new ArrayList<Partner>();
        if (childList != null && !childList.isEmpty()) {

            for (Partner childPartner : childList) {

                if (childPartner.getAffiliationCode() != null) {
                    if (!childPartner.getAffiliationCode().contains(topParentACode)) {
                        updatedList.add(childPartner);
                    }
                } else {
                    updatedList.add(childPartner);
                }
            }
        }

        return updatedList;
    }


}
