/*
 * Runs requests through the full request processing with no user, with a user who lacks the
 * action, and with admin, and checks whether each is redirected or forwarded.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The login and permission gate (PMMRequestProcessor) in front of every action. */
public class RequestGateTest extends StrutsTestSupport {

	@Test
	public void sendsUserWithoutLoginToTheLoginPage() throws Exception {
		// A null user name sends the request to the login page of the pmm path.
		MockHttpServletResponse response = run(request(null, "/calremex.do", "method=load"));
		assertEquals("/pmm/login.do", response.getRedirectedUrl());
	}

	@Test
	public void deniesActionMissingFromTheUsersCredentials() throws Exception {
		MockHttpServletResponse response = run(request("viewer", "/calremex.do", "method=load"));
		assertEquals("/pmm/unAuthorizedAccess.do", response.getRedirectedUrl());
	}

	@Test
	public void matchesThePermittedQueryAsWellAsThePath() throws Exception {
		// The viewer is denied this path when the query carries method=deletePartners.
		MockHttpServletResponse denied = run(request("viewer", "/partnerList.do", "method=deletePartners"));
		assertEquals("/pmm/unAuthorizedAccess.do", denied.getRedirectedUrl());
	}

	@Test
	public void letsPermittedUserReachTheAction() throws Exception {
		// With no query at all, admin reaches the home page, forwarded rather than redirected.
		MockHttpServletResponse response = run(request("admin", "/login.do", null));
		assertNull(response.getRedirectedUrl());
		assertEquals("/WEB-INF/jsp/home.jsp", response.getForwardedUrl());
	}
}
