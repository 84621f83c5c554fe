/*
 * Drives the child partner actions through mock requests against a scripted partner service, then
 * checks which page each action forwards to and what form it leaves in the request. Each test
 * registers its own handler for IPartnerManagement, and the after-method removes it, so no test
 * sees another test's answers.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessages;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.child.ChildListForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

/** The child partners page of a partner lists the partners found below its affiliation code. */
public class ChildPartnersTest extends StrutsTestSupport {

	/**
	 * Builds a source partner. In the tests the child's affiliation code begins with the parent's
	 * code, 00001, followed by 00002.
	 */
	private static Partner partner(long id, String name, String code) {
		Partner p = new Partner(id);
		p.setName(name);
		p.setType(PartnerType.SOURCE);
		p.setAffiliationCode(code);
		return p;
	}

	@After
	public void unregister() {
		// Removes the handler registered under the interface name, so it cannot answer calls in
		// the next test.
		ServiceRegistry.getDefault().unregister(IPartnerManagement.class.getName());
	}

	@Test
	public void listsTheChildrenOfThePartner() throws Exception {
		final Partner parent = partner(1, "Parent", "00001");
		final Partner child = partner(2, "Child", "0000100002");
		// Each call on the partner service reaches this handler with its method and arguments. Any
		// call it does not match answers null.
		register(IPartnerManagement.class, (proxy, method, args) -> {
			// The action looks up the parent by the request's context id 10, which arrives as a
			// Long.
			if (method.getName().equals("getPartnerByContextId") && args[0].equals(10L)) {
				return parent;
			}
			// Children are found by the parent's affiliation code, not by its id.
			if (method.getName().equals("findDirectChildPartners") && "00001".equals(args[0])) {
				return Arrays.asList(child);
			}
			return null;
		});

		MockHttpServletRequest request = request("admin", "/partnerChildren.do", "method=getChildrenForPartner&contextId=10");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/partner/childList.jsp", response.getForwardedUrl());
		// The action leaves its form in the request under the form bean name childListForm.
		ChildListForm form = (ChildListForm) request.getAttribute("childListForm");
		assertEquals("Parent", form.getName());
		Collection<PartnerForm> children = form.getChildList();
		assertEquals(1, children.size());
		assertEquals("Child", children.iterator().next().getName());
	}

	@Test
	public void associatingShowsTheNewChildUnselected() throws Exception {
		final Partner parent = partner(1, "Parent", "00001");
		final Partner child = partner(2, "Child", "0000100002");
		final List<String> associated = new ArrayList<String>();
		register(IPartnerManagement.class, (proxy, method, args) -> {
			if (method.getName().equals("associateChildrenPartners")) {
				// The selected ids arrive as a String array. Selecting 3 makes the service throw,
				// and the second request relies on that.
				if (Arrays.asList((String[]) args[0]).contains("3")) {
					throw new IllegalStateException("partner 3 has a parent already");
				}
				associated.addAll(Arrays.asList((String[]) args[0]));
			}
			// All other calls return the same parent and child whatever their arguments, so the
			// list page can still be built after an association.
			return method.getName().equals("getPartnerByContextId") ? parent
					: method.getName().equals("findDirectChildPartners") ? Arrays.asList(child) : null;
		});

		MockHttpServletRequest request = request("admin", "/partnerChildrenSearch.do", "method=associatePartners&contextId=10&selectedPartners=2");
		MockHttpServletResponse response = run(request);

		// Only the selected id 2 reached the service.
		assertEquals("[2]", associated.toString());
		assertEquals("/WEB-INF/jsp/partner/childList.jsp", response.getForwardedUrl());
		ChildListForm form = (ChildListForm) request.getAttribute("childListForm");
		assertEquals(1, form.getChildList().size());
		// After a successful association the selection is cleared, so the new child appears
		// unselected.
		assertEquals(0, form.getSelectedPartners().length);

		// a failed association shows its error and no success message
		MockHttpServletRequest failed = request("admin", "/partnerChildrenSearch.do", "method=associatePartners&contextId=10&selectedPartners=3");
		run(failed);
		// When the service throws, one message is stored under the Struts error key and nothing
		// under the message key.
		assertEquals(1, ((ActionMessages) failed.getAttribute(Globals.ERROR_KEY)).size());
		assertNull(failed.getAttribute(Globals.MESSAGE_KEY));
	}
}
