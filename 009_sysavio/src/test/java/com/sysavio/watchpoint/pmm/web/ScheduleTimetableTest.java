/*
 * Runs the month timetable action with proxied partner and schedule search services. The search
 * handler records the query text built from the criteria it is given and answers with one pitch
 * and one planner. The pitch's context 20 is the cache key of partner 2 (ten times its id), so it
 * becomes a timeline named after that partner, while the planner's source partner is absent from
 * the cache. The assertions check the forward, the query and that exactly one timeline results.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.watchpoint.pmm.assetlist.AssetListSearchService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleProxy;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleTimeline;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleTimetableForm;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.util.SearchCriteria;

/** The month calendar of schedules asks for the month's active planners and pitches and lists them by partner. */
public class ScheduleTimetableTest extends StrutsTestSupport {

	/**
	 * Collects the rendered query of each search call for the assertions.
	 */
	private final StringBuilder query = new StringBuilder();

	@After
	public void unregister() {
		ServiceRegistry.getDefault().unregister("Container Cache");
		ServiceRegistry.getDefault().unregister(IScheduleSearchService.class.getName());
		ServiceRegistry.getDefault().unregister(IPartnerManagement.class.getName());
	}

	@Test
	public void pitchSchedulesOfTheMonthByDestination() throws Exception {
		final Partner destination = partner(2, "Broadcaster", PartnerType.DISTRIBUTION);
		registerContainers(destination);
		// the search fields of the page offer the partners
		register(IPartnerManagement.class, (proxy, method, args) ->
				method.getName().equals("getAllActivePartnerDTOsForCurrentUser") ? Arrays.asList(destination) : null);
		final ScheduleProxy pitch = new ScheduleProxy();
		pitch.setId(5L);
		pitch.setType(TitleListType.PITCH);
		pitch.setContextID(20L);
		// The planner below gets the same day, so both fall in the requested May 2031.
		pitch.setDate(new SimpleDateFormat("yyyy-MM-dd").parse("2031-05-12"));
		// a planner whose source partner is not in the container cache is left out
		final ScheduleProxy planner = new ScheduleProxy();
		planner.setId(6L);
		planner.setType(TitleListType.PLANNER);
		// The cache holds only key 20, so nothing in it matches 9.
		planner.setSourcePartnerID(9L);
		planner.setDate(pitch.getDate());
		register(IScheduleSearchService.class, (proxy, method, args) -> {
			if (method.getName().equals("search")) {
				// Renders the criteria the action passed as query text, so the test can check what
				// was asked for and not only what came back.
				query.append(new AssetListSearchService<Schedule>("query").getQuery((SearchCriteria) args[0]));
				return Arrays.asList(pitch, planner);
			}
			return null;
		});

		MockHttpServletRequest request = request("admin", "/scheduletimetable.do", "month=5&year=2031");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/schedule/timetable.jsp", response.getForwardedUrl());
		assertTrue(query.toString(), query.indexOf(ScheduleProxy.class.getName()) > 0);
		// The request's month=5 and year=2031 reach the query as the first day of that month.
		assertTrue(query.toString(), query.indexOf("2031-05-01") > 0);
		ScheduleTimetableForm form = (ScheduleTimetableForm) request.getAttribute("scheduleTimetableForm");
		// One timeline, not two, because the planner was dropped.
		assertEquals(1, form.getTimelines().size());
		ScheduleTimeline timeline = form.getTimelines().iterator().next();
		assertEquals("Broadcaster", timeline.getName());
		assertEquals(Long.valueOf(20), timeline.getId());
	}
}
