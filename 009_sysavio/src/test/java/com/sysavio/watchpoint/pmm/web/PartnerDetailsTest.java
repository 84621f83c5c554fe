/*
 * Checks the route from a context id to the partner details page, what that page's form shows, and
 * the paging and total of the partner list. The partner service is one proxy registered once, and
 * it delegates to whichever handler the running test last assigned.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;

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
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerListForm;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

/**
 * A context id opens the details page of its partner, which shows the partner and its properties; the partner
 * list's total counts the partners its filter matches.
 */
public class PartnerDetailsTest extends StrutsTestSupport {

	/** The answers of the partner service in the running test: the page's action keeps the service it looked up first. */
	private static InvocationHandler partnerAnswers;

	/**
	 * Registers a proxy that reads partnerAnswers on every call. A test changes the service's
	 * answers just by assigning a new handler.
	 */
	private static void registerPartners(InvocationHandler answers) {
		partnerAnswers = answers;
		register(IPartnerManagement.class, (proxy, method, args) -> partnerAnswers.invoke(proxy, method, args));
	}

	@After
	public void unregister() {
		// Undoes registerContainers and registerPartners after each test.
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
		// Only getPartner with id 4 answers the partner. Every other call on the service gives
		// null.
		registerPartners((proxy, method, args) ->
				method.getName().equals("getPartner") && args[0].equals(4L) ? partner : null);

		// a context id is routed to the page of its container
		MockHttpServletRequest route = request("admin", "/context.do", "method=forwardToPartnerOrService&contextId=40");
		// The routing action forwards to the details action of the matching container, not
		// straight to a page.
		assertEquals("/partner.do?method=getPartnerDetails", run(route).getForwardedUrl());

		MockHttpServletRequest request = request("admin", "/partner.do", "method=getPartnerDetails&contextId=40");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/partner/partnerDetails.jsp", response.getForwardedUrl());
		// The details action stores its form under the request attribute OUTPUT.
		PartnerForm form = (PartnerForm) request.getAttribute("OUTPUT");
		assertEquals("Broadcaster", form.getName());
		assertEquals(Long.valueOf(40), form.getContextId());
		// Property names come back as one string. With a single property that string is just
		// region.
		assertEquals("region", form.getExistingPropertyNames());
		ContainerPropertyForm property = form.getProperties().get(0);
		assertEquals("north", property.getValue());
		// The property carries the context id 40 of its partner.
		assertEquals(Long.valueOf(40), property.getContextId());
	}

	@Test
	public void thePartnerListTotalCountsThePartnersTheFilterMatches() throws Exception {
		final List<Partner> partners = new ArrayList<Partner>();
		for (String name : new String[] { "News", "Newsroom", "Sport" }) {
			// Ids 1, 2 and 3 follow the list order: News, Newsroom and Sport.
			Partner partner = partner(partners.size() + 1, name, PartnerType.SOURCE);
			partner.setContact(new PartnerContact());
			partner.setContext(new Context(ContainerType.PARTNER));
			partners.add(partner);
		}
		registerContainers(partners.toArray(new Partner[0]));
		registerPartners((proxy, method, args) -> {
			if (method.getName().equals("getPartnersBySearchCriteriaForCurrentUser")) {
				SearchCriteria criteria = (SearchCriteria) args[0];
				// Without a name parameter every partner matches.
				ValueParameter filter = criteria.getParameter("name", ValueParameter.class);
				List<Partner> found = new ArrayList<Partner>();
				for (Partner partner : partners) {
					// The LIKE filter is matched here as a substring, so News and Newsroom match
					// News and Sport does not.
					if (filter == null || partner.getName().contains((String) filter.getValue())) {
						found.add(partner);
					}
				}
				// Pages through the matches. With a start of 0 and a page size of 1, first is
				// min(0, 2) = 0 and the page ends at min(0 + 1, 2) = 1, giving one partner. The
				// sum is done in long so a large record count cannot wrap around.
				int first = Math.min(criteria.getStartingRecordNumber(), found.size());
				return found.subList(first, (int) Math.min((long) first + criteria.getRecordsCount(), found.size()));
			}
			// The unfiltered count answers 3. The assertion of 2 below shows the list total is not
			// taken from this count.
			return method.getName().equals("getTotalActivePartnerCountForCurrentUser") ? partners.size() : null;
		});
		// the list's search criteria carry the name filter typed in the table, as its form gives them
		PartnerListForm form = new PartnerListForm() {
			private static final long serialVersionUID = 1L;

			@Override
			public SearchCriteria getSearchCriteria() {
				SearchCriteria criteria = super.getSearchCriteria();
				criteria.addParameter(new ValueParameter("name", SearchType.STRING, "News", SearchOperator.LIKE));
				return criteria;
			}
		};
		MockHttpServletRequest request = request("admin", "/partnerList.do", "method=getPartnersView&pageSize=1");
		// Placed in the request under the form bean name so the action fills this instance, which
		// the assertions then read.
		request.setAttribute("partnerListForm", form);

		assertEquals("/WEB-INF/jsp/partner/partnerList.jsp", run(request).getForwardedUrl());
		assertEquals(1, form.getPartnerList().size());
		// The total is the two filtered matches, even though only one is shown on the page.
		assertEquals(2, form.getTotalRecords());
	}
}
