/*
 * Sends a title search with an unparseable created date and checks that the list page comes back
 * with exactly one validator message under "search", naming the field label.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Iterator;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

/** A title search with a date that is no date returns to the title list with the validator's message. */
public class TitleSearchValidationTest extends StrutsTestSupport {

	@Before
	public void registerSpecifications() {
		// The list page needs a specification manager; this one answers null to every call.
		register(ISpecificationManager.class, (proxy, method, args) -> null);
	}

	@After
	public void unregisterSpecifications() {
		ServiceRegistry.getDefault().unregister(ISpecificationManager.class.getName());
	}

	@Test
	public void refusesSearchForAnInvalidDate() throws Exception {
		MockHttpServletRequest request = request("admin", "/titleList.do", "method=search");
		// createdDate gets two values, "13/45/2020" and an empty one; only one message is
		// expected, so the empty value adds none.
		request.addParameter("createdDate", "13/45/2020", "");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/title/titleList.jsp", response.getForwardedUrl());
		ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
		Iterator<?> messages = errors.get("search");
		ActionMessage message = (ActionMessage) messages.next();
		assertEquals("error.title.search.invalidDateValue", message.getKey());
		// The first replacement value is the field's label, "Created", not its parameter name.
		assertEquals("Created", message.getValues()[0]);
		assertFalse(messages.hasNext());
	}
}
