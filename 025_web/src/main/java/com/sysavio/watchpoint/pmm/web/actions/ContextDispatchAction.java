/*
 * Picks the partner or service detail page for a context: the dispatch method parses the contextId
 * parameter, fetches that container from the registry's container cache, and forwards by the
 * container's type.
 */
package com.sysavio.watchpoint.pmm.web.actions;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ContextDispatchAction extends DispatchAction {

	private static final Logger logger = Logger
			.getLogger(ContextDispatchAction.class);
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	
	public ActionForward forwardToPartnerOrService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String contextId = request.getParameter("contextId");
		logger.debug("contextId------->"+contextId);
		ICacheService<IContainer>containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		// Long.parseLong throws NumberFormatException when contextId is absent or not a number, so
		// a malformed request fails before any forward is chosen.
		IContainer container = containerCache.get(Long.parseLong(contextId));
		// Only PARTNER maps to partnerDetails; every other container type falls through to
		// serviceDetails.
		if (container.getContainerType() == ContainerType.PARTNER) {
			return actionMapping.findForward("partnerDetails");
		}else {
		return actionMapping.findForward("serviceDetails");
		}
	}

}
