package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.web.formbeans.ContainerPropertyForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

/** A context id opens the details page of its partner, which shows the partner and its properties. */
public class PartnerDetailsTest extends StrutsTestSupport {

	@After
	public void unregister() {
		ServiceRegistry.getDefault().unregister("Container Cache");
		ServiceRegistry.getDefault().unregister(IPartnerManagement.class.getName());
	}

	@Test
	public void detailsOfThePartnerOfAContext() throws Exception {
		final Partner partner = partner(4, "Broadcaster", PartnerType.DISTRIBUTION);
		partner.setContact(new PartnerContact());
		Context context = new Context(ContainerType.PARTNER);
		context.setId(40L);
		partner.setContext(context);
		partner.addProperty("region", "north");
		registerContainers(partner);
		register(IPartnerManagement.class, (proxy, method, args) ->
				method.getName().equals("getPartner") && args[0].equals(4L) ? partner : null);

		// a context id is routed to the page of its container
		MockHttpServletRequest route = request("admin", "/context.do", "method=forwardToPartnerOrService&contextId=40");
		assertEquals("/partner.do?method=getPartnerDetails", run(route).getForwardedUrl());

		MockHttpServletRequest request = request("admin", "/partner.do", "method=getPartnerDetails&contextId=40");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/partner/partnerDetails.jsp", response.getForwardedUrl());
		PartnerForm form = (PartnerForm) request.getAttribute("OUTPUT");
		assertEquals("Broadcaster", form.getName());
		assertEquals(Long.valueOf(40), form.getContextId());
		assertEquals("region", form.getExistingPropertyNames());
		ContainerPropertyForm property = form.getProperties().get(0);
		assertEquals("north", property.getValue());
		assertEquals(Long.valueOf(40), property.getContextId());
	}
}
