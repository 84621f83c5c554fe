/*
 * Opens a partner's content classes tab, using scripted partner and content class services, and
 * checks the partner name and the first class on the form.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassAssociationListForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

/** The content classes tab of a partner lists the classes the registered content class service ties to it. */
public class PartnerContentClassesTest extends StrutsTestSupport {

	@After
	public void unregister() {
		// Both services are removed after each test, because each test registers its own handlers.
		ServiceRegistry.getDefault().unregister(IPartnerManagement.class.getName());
		ServiceRegistry.getDefault().unregister(IContentClassService.class.getName());
	}

	@Test
	public void contentClassesOfThePartnerOfAContext() throws Exception {
		final Partner partner = new Partner(4L);
		partner.setName("Studio");
		// Only context 40 resolves to the partner. Every other call answers null.
		register(IPartnerManagement.class, (proxy, method, args) ->
				method.getName().equals("getPartnerByContextId") && args[0].equals(40L) ? partner : null);
		final ContentClass movies = new ContentClass(7L, "Movies");
		movies.setSpecialUsage(ContentClass.SpecialUsage.None);
		// Answers the Movies class only for partner id 4. Seeing it on the page shows the action
		// passed on the id of the partner it found for context 40.
		register(IContentClassService.class, (proxy, method, args) ->
				method.getName().equals("getPartnerContentClassesWithoutMetadata") && args[0].equals(4L)
						? Arrays.asList(movies) : null);

		// The request carries only the context id and no method parameter.
		MockHttpServletRequest request = request("admin", "/partnerContentClasses.do", "contextId=40");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/partner/contentClasses.jsp", response.getForwardedUrl());
		// The action stores its form in the request under the form bean name.
		ContentClassAssociationListForm form = (ContentClassAssociationListForm) request.getAttribute("contentClassAssociationListForm");
		assertEquals("Studio", form.getPartnerName());
		assertEquals("Movies", form.getAssociatedContentClasses().get(0).getName());
	}
}
