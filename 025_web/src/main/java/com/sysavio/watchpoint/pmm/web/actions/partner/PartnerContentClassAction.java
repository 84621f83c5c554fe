package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.contentclass.service.TitlesAssociatedException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassAssociationListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassAssociationUpdateForm;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.UIContentClass;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collection;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.MappingDispatchAction;

public class PartnerContentClassAction extends MappingDispatchAction {

	private static final String ERROR = "partner.update.errors";
	
	/**
	 * This method will display just the content classes associated with the partner whose id has been
	 * passed.
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getContentClassesForPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		ContentClassAssociationListForm formBean = (ContentClassAssociationListForm)actionForm;
		long contextId = formBean.getContextId();
		
		//Get the Partner from contextId
		IPartnerManagement partnerService = 
			ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		Partner partner = partnerService.getPartnerByContextId(contextId); 
		formBean.setPartnerId(partner.getId());
		formBean.setPartnerName(partner.getName());
		
		IContentClassService ccs = getContentClassService();
		
		Collection<ContentClass> associatedContentClasses = ccs.getPartnerContentClassesWithoutMetadata(partner.getId());
		if (associatedContentClasses != null) {
			for (ContentClass cc : associatedContentClasses) {
				formBean.addAssociatedContentClass(convertToUIContentClass(cc));
			}
		}
		
		return actionMapping.findForward("success");
	}
	
	/**
	 * This method will display both the associated and the unassociated content classes with the partner whose id has been
	 * passed.
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */	
	public ActionForward showEditContentClassAssociation(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		ContentClassAssociationListForm formBean = (ContentClassAssociationListForm)actionForm;
		long contextId = formBean.getContextId();
		
		//Get the Partner from contextId
		IPartnerManagement partnerService = 
			ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		Partner partner = partnerService.getPartnerByContextId(contextId); 
		formBean.setPartnerId(partner.getId());
		formBean.setPartnerName(partner.getName());
		
		IContentClassService ccs = getContentClassService();
		
		Collection<ContentClass> associatedContentClasses = ccs.getPartnerContentClassesWithoutMetadata(partner.getId());
		if (associatedContentClasses != null) {
			for (ContentClass cc : associatedContentClasses) {
				formBean.addAssociatedContentClass(convertToUIContentClass(cc));
				// If more than one associated class is marked default, the last one in iteration
				// order wins.
				if (cc.isDefault()) {
					formBean.setDefaultContentClassId(cc.getId());
				}
			}
		}
		
		Collection<ContentClass> allContentClasses = ccs.getAllContentClassesWithoutMetadata();
		if (allContentClasses != null) {
			for (ContentClass allCC : allContentClasses) {
				// This relies on UIContentClass equality matching on the id alone, since the probe
				// object carries nothing else.
				if (!formBean.getAssociatedContentClasses().contains(new UIContentClass(allCC.getId()))) {
					formBean.addUnassociatedContentClass(convertToUIContentClass(allCC));
				}
			}
		}
		
		// The form is also exposed under this attribute name for the page that renders it.
		request.setAttribute("Search_Criteria", formBean);	

		return actionMapping.findForward("success");
	}
	
	private UIContentClass convertToUIContentClass(ContentClass cc) {
		// Throws NullPointerException if the content class has no special usage.
		return new UIContentClass(cc.getId(), cc.getName(), cc.getDescription(), cc.getSpecialUsage().name());
	}

	/**
	 * This method will update the content class associations for the partner whose contextId was passed in.
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updateContentClassAssociation(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		//Get a transaction manager
    	InitialContext ic = new InitialContext();
    	TransactionManager transactionManager = 
    		(TransactionManager) ic.lookup("java:TransactionManager");
    	
    	//Begin transaction
    	transactionManager.begin();
		
		try {
			ContentClassAssociationUpdateForm formBean = (ContentClassAssociationUpdateForm)actionForm;
			
			ActionMessages errorMessages = new ActionMessages();
			ActionMessages messages = new ActionMessages();
			
			//Get the Partner from contextId
			IPartnerManagement partnerService = 
				ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
			Partner partner = partnerService.getPartnerByContextId(formBean.getContextId());
			
			//Make sure we are dealing with an Self or Source partner
			if ((partner.getType() != PartnerType.SELF) && (partner.getType() != PartnerType.SOURCE)) {
				//Should not happen
				throw new RuntimeException("Only partners of type self or source can have content classes");
			}
			
			IContentClassService ccs = getContentClassService();
			
			Collection<ContentClass> associatedContentClasses = ccs.getPartnerContentClassesWithoutMetadata(partner.getId());
			
			boolean failed = false;
			
			// Since there may be titles that are created with the given content class for a partner
			// we first delete associations that are to be deleted. These may fail, e.g. when there are 
			// titles with content class that is being removed from partner
			if (associatedContentClasses != null) {
				for (ContentClass cc : associatedContentClasses) {
					// A null submitted list counts as nothing selected, so every current
					// association is deleted.
					if (!isPresent(cc.getId(), formBean.getAssociatedList())) {
						try {
							ccs.deleteContentClassPartner(new ContentClassPartner(cc.getId(), partner.getId()));
						}
						catch (TitlesAssociatedException e) {
							// If there are still titles associated with this content class through this partner,
							// the association can not be broken.
							failed = true;
							//Error out that this failed
							errorMessages.add("errorMessages", new ActionMessage(PartnerContentClassAction.ERROR,  
									"There are titles in the system created with content class ["+cc.getName()+"] for this partner."));
						}
					}
				}
			}
			
			//On failure, go back to the input page
			if (failed) {
				// Messages are saved on the request rather than thrown, since the input forward
				// must show them and the transaction is rolled back by hand just below.
				saveErrors(request, errorMessages);
				saveMessages(request, messages);
				// Undo the deletions made so far in this transaction
				transactionManager.rollback();
				
				return actionMapping.getInputForward();
			}
			
			// If any IDs passed in that were not part of the associated list add them to the association list
			if (formBean.getAssociatedList() != null) {
				for (long associatedId : formBean.getAssociatedList()) {
					// Ids that are already associated are skipped, so resubmitting the same
					// selection adds no duplicate rows; duplicate ids within the submitted list
					// itself are not filtered.
					if (!isPresent(associatedId, associatedContentClasses)) {
						ccs.saveContentClassPartner(new ContentClassPartner(associatedId, partner.getId()));	
					}
				}
			}
			
			transactionManager.commit();
			
			return actionMapping.findForward("success");
		}
		catch(Exception e) {
			// Any other failure, including the type check above, rolls back the whole update and
			// is rethrown for Struts to handle.
			transactionManager.rollback();
			throw e;
		}
	}
	
	/**
	 * A null array counts as empty.
	 */
	private boolean isPresent(long element, long[] array) {
		if (array != null) {
			for (long arrayElement : array) {
				if (arrayElement == element)
					return true;
			}	
		}

		return false;
	}
	
	
	/**
	 * A null collection counts as empty.
	 */
	private boolean isPresent(long ccId, Collection<ContentClass> contentClasses) {
		if (contentClasses != null) {
			for (ContentClass cc : contentClasses) {
				if (cc.getId() == ccId)
					return true;
			}	
		}
		return false;
	}
	
	private IContentClassService getContentClassService() throws NamingException {
    	// as the other callers of this service: nothing binds the name, the registry holds the service
    	return InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
	}
}
