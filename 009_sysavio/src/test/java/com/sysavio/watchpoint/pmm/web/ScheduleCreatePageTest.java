/*
 * Opens the new schedule page with two registered partners, one source and one distribution, and
 * checks how the form splits them between sources and destinations.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.web.schedule.PartnerBean;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

/** The page for a new schedule offers the source partners and the distribution destinations. */
public class ScheduleCreatePageTest extends StrutsTestSupport {

	@After
	public void unregister() {
		// Removes the containers and the partner service registered by the test.
		ServiceRegistry.getDefault().unregister("Container Cache");
		ServiceRegistry.getDefault().unregister(IPartnerManagement.class.getName());
	}

	@Test
	public void offersSourcesAndDestinations() throws Exception {
		registerContainers(partner(2, "Broadcaster", PartnerType.DISTRIBUTION), partner(3, "Studio", PartnerType.SOURCE));
		// Answers the active partners in one list. Every other call on the service gives null.
		register(IPartnerManagement.class, (proxy, method, args) ->
				method.getName().equals("getAllActivePartnerDTOsForCurrentUser")
						? Arrays.asList(partner(3, "Studio", PartnerType.SOURCE), partner(2, "Broadcaster", PartnerType.DISTRIBUTION))
						: null);

		MockHttpServletRequest request = request("admin", "/createschedule.do", null);
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/schedule/schedule.jsp", response.getForwardedUrl());
		ScheduleForm form = (ScheduleForm) request.getAttribute("scheduleForm");
		// Only the source partner Studio is offered as a source.
		assertEquals(1, form.getSources().size());
		PartnerBean source = form.getSources().iterator().next();
		assertEquals("Studio", source.getName());
		// A source keeps the partner's own id, 3.
		assertEquals(Long.valueOf(3), source.getId());
		assertEquals(1, form.getDestinations().size());
		// The destination is identified by 20, not by the distribution partner's id 2.
		assertEquals(Long.valueOf(20), form.getDestinations().iterator().next().getId());
	}
}
