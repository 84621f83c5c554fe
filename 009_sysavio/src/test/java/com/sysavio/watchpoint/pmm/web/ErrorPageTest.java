package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** An exception in an action ends on the error page with its message and time (TTVExceptionHandler). */
public class ErrorPageTest extends StrutsTestSupport {

	@Test
	public void showsTheFailureOfAnAction() throws Exception {
		MockHttpServletRequest request = request("admin", "/context.do", "method=forwardToPartnerOrService&contextId=x");
		MockHttpServletResponse response = run(request);
		assertEquals("/WEB-INF/jsp/error.jsp", response.getForwardedUrl());
		assertEquals("For input string: \"x\"", request.getAttribute("ErrorMessage"));
		assertNotNull(request.getAttribute("timeStamp"));
	}
}
