/*
 * Checks three title pages against proxies that log each call of the chosen methods as "name id"
 * in asked and answer with a Title of that id. Each test registers only the services its page
 * touches, runs one request, and checks the logged calls and the forward or redirect. The @After
 * step removes every service type any test registers.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The title pages: a title is shown from its stored copy, its activity page lists its schedules, and
 * approving it reloads its edit page.
 */
public class TitlePagesTest extends StrutsTestSupport {

	/**
	 * JUnit makes a new test object for each test method, so each test starts with an empty log.
	 */
	private final List<String> asked = new ArrayList<String>();

	@After
	public void unregister() {
		for (Class<?> service : new Class<?>[] { ITitleService.class, ITitlePersistenceService.class,
				ISpecificationManager.class, ITitleProviderRegistry.class }) {
			ServiceRegistry.getDefault().unregister(service.getName());
		}
	}

	/** Registers a service that notes each call of the named methods and answers them with a title of the id asked. */
	private void register(Class<?> type, final String... methods) {
		register(type, (proxy, method, args) -> {
			for (String name : methods) {
				if (method.getName().equals(name)) {
					// The logged entries are what the tests compare, e.g. "get 7".
					asked.add(name + " " + args[0]);
					// A named method must take a Long id as its first argument, or the cast
					// throws.
					return new Title((Long) args[0]);
				}
			}
			// getAllSpecifications answers an empty list; every other unnamed method answers null.
			return method.getName().equals("getAllSpecifications") ? Collections.emptyList() : null;
		});
	}

	@Test
	public void viewingATitleShowsItsStoredCopy() throws Exception {
		register(ITitlePersistenceService.class, "get");
		// With no method names given, these services answer only getAllSpecifications, with an
		// empty list.
		register(ISpecificationManager.class);
		register(ITitleProviderRegistry.class);

		MockHttpServletResponse response = run(request("admin", "/viewTitle.do", "method=view&id=7"));

		// Exactly one lookup, using the id 7 from the query string.
		assertEquals("[get 7]", asked.toString());
		assertEquals("/WEB-INF/jsp/title/titleView.jsp", response.getForwardedUrl());
	}

	@Test
	public void theActivityPageShowsTheSchedulesOfTheStoredTitle() throws Exception {
		register(ITitlePersistenceService.class, "get");

		MockHttpServletRequest request = request("admin", "/titleActivity.do", "method=viewActivity&id=9");
		MockHttpServletResponse response = run(request);

		assertEquals("[get 9]", asked.toString());
		assertEquals("/WEB-INF/jsp/title/titleActivity.jsp", response.getForwardedUrl());
		// The activity is built from the title that get returned for id 9.
		assertNotNull(((TitleForm) request.getAttribute("titleForm")).getTitleActivity());
	}

	@Test
	public void approvingATitleApprovesItAndReloadsItsEditPage() throws Exception {
		register(ITitleService.class, "approve", "disapprove");

		MockHttpServletResponse response = run(request("admin", "/approveTitle.do", "method=approve&id=5"));

		// disapprove is also registered, so the log proves that only approve ran.
		assertEquals("[approve 5]", asked.toString());
		// Approval ends in a redirect, not a forward, to the edit page of the same id 5.
		assertEquals("/pmm/editTitle.do?method=edit&id=5", response.getRedirectedUrl());
	}
}
