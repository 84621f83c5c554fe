/*
 * Adds a user to a partner through a scripted partner user service and checks both the link it
 * receives and the user list the page shows. Before each test the partner container is registered
 * and a transaction manager is bound in JNDI. After each test both are removed along with the
 * service.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.user.PartnerUserManagerForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Adding a user to a partner links the user to the partner and lists the partner's users with their roles.
 */
public class PartnerUsersTest extends StrutsTestSupport {

	@Before
	public void bindServices() throws Exception {
		registerContainers(partner(4, "Studio", PartnerType.SOURCE));
		// The proxy answers null to every call, so methods with no return value, such as begin and
		// commit, do nothing.
		new InitialContext().rebind("java:TransactionManager", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TransactionManager.class }, (proxy, method, args) -> null));
	}

	@After
	public void unregister() throws Exception {
		ServiceRegistry.getDefault().unregister("Container Cache");
		ServiceRegistry.getDefault().unregister(IPartnerUserManager.class.getName());
		// Unbinding lets the next test bind its own manager under the same name.
		new InitialContext().unbind("java:TransactionManager");
	}

	@Test
	public void addsTheSelectedUserToThePartner() throws Exception {
		final List<PartnerUser> links = new ArrayList<PartnerUser>();
		register(IPartnerUserManager.class, (proxy, method, args) -> {
			// create is given the new link. The handler assigns it id 3 and records it, just as a
			// store would return it.
			if (method.getName().equals("create")) {
				PartnerUser link = (PartnerUser) args[0];
				link.setId(3L);
				links.add(link);
				return link;
			}
			// The list the page shows is exactly the set of links created so far.
			return method.getName().equals("getAllUsersAssociatedWithPartner") ? links : null;
		});

		// The assertions below tie context 40 to the partner with id 4.
		MockHttpServletRequest request = request("admin", "/partnerUsers.do", "method=createPartnerUser&contextId=40&selectedUsers=viewer");
		MockHttpServletResponse response = run(request);

		assertEquals(1, links.size());
		assertEquals("viewer", links.get(0).getUserName());
		// The link carries the partner's id, not the context id from the request.
		assertEquals(Long.valueOf(4), links.get(0).getPartnerId());
		assertEquals("/WEB-INF/jsp/partner/userList.jsp", response.getForwardedUrl());
		PartnerUserManagerForm form = (PartnerUserManagerForm) request.getAttribute("partnerUserManagerForm");
		PartnerUserManagerForm user = form.getUserList().get(0);
		assertEquals("viewer", user.getUserName());
		// The roles shown for the user are the string viewer.
		assertEquals("viewer", user.getRoles());
	}
}
