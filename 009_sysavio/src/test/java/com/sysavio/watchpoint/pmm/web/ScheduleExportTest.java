/*
 * Runs the schedule export action with two proxied services in the registry. The schedule
 * persistence service answers get with the static schedule, and the title service answers
 * getMetadata with a parsed DOM document. registerContainers holds each partner under ten times
 * its id, so the destination partner 2 sits at context 20, the second argument of both schedules.
 * One test checks the attachment header and the metadata copied under title/asset; the other
 * parses the output back to show that markup characters stay escaped.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Document;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.workflow.core.service.ServiceRegistry;

/** The XML export of a pitch schedule names the destination and carries each title's metadata document. */
public class ScheduleExportTest extends StrutsTestSupport {

	/** The schedule the schedule service gives: the page's action keeps the service it looked up first. */
	private static DistributionSchedule schedule;

	@After
	public void unregister() {
		// These names match the cache's literal name and the two interface names used by register,
		// so each test starts without the previous test's registrations.
		for (String name : new String[] { "Container Cache", ISchedulePersistenceService.class.getName(), ITitleService.class.getName() }) {
			ServiceRegistry.getDefault().unregister(name);
		}
	}

	@Test
	public void exportsTheScheduleWithItsTitlesMetadata() throws Exception {
		Partner source = partner(3, "Studio", PartnerType.SOURCE);
		source.setProviderId("studio");
		registerContainers(partner(2, "Broadcaster", PartnerType.DISTRIBUTION), source);
		// Calendar months count from zero, so month 11 is December, which gives the 2026-12-21 in
		// the expected file name.
		schedule = new DistributionSchedule(3L, 20L, new GregorianCalendar(2026, 11, 21).getTime());
		schedule.setId(211L);
		schedule.setTitles(Arrays.asList(new Title(12L)));
		// The handler reads the static field at call time, so it answers with whichever schedule
		// the running test set.
		register(ISchedulePersistenceService.class, (proxy, method, args) -> method.getName().equals("get") ? schedule : null);
		// Only getMetadata for title id 12 gets a document; the method name is checked first, so
		// calls without arguments never reach args[0].
		register(ITitleService.class, (proxy, method, args) -> method.getName().equals("getMetadata") && args[0].equals(12L)
				? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream("<metadata><name>Pilot</name></metadata>".getBytes("UTF-8")))
				: null);

		MockHttpServletResponse response = run(request("admin", "/exportschedule.do", "scheduleId=211"));

		// The file name joins the destination partner's name and the schedule date.
		assertEquals("attachment; filename=\"Broadcaster_2026-12-21.xml\"", response.getHeader("Content-Disposition"));
		String xml = response.getContentAsString();
		// The provider id comes from the Studio partner, the only source partner registered in
		// this test.
		assertTrue(xml, xml.contains("<provider-id>studio</provider-id>"));
		assertTrue(xml, xml.contains("<partner>Broadcaster</partner>"));
		assertTrue(xml, xml.contains("<title id=\"12\"><asset><metadata><name>Pilot</name></metadata></asset></title>"));
	}

	@Test
	public void bracketsOfAScheduleValueOrATitleFieldStayEscaped() throws Exception {
		registerContainers(partner(2, "Sport <HD>", PartnerType.DISTRIBUTION));
		schedule = new DistributionSchedule(null, 20L, new GregorianCalendar(2026, 11, 21).getTime());
		schedule.setId(212L);
		schedule.setTitles(Arrays.asList(new Title(13L)));
		register(ISchedulePersistenceService.class, (proxy, method, args) -> method.getName().equals("get") ? schedule : null);
		register(ITitleService.class, (proxy, method, args) -> method.getName().equals("getMetadata")
				? DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream("<metadata><name>Q&amp;A &lt;live&gt;</name></metadata>".getBytes("UTF-8")))
				: null);

		String xml = run(request("admin", "/exportschedule.do", "scheduleId=212")).getContentAsString();

		// Reading the output back as XML proves the escaping: a raw < in text would make the parse
		// fail, and doubled escaping would read back as entity text instead of the characters.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(xml, "Sport <HD>", document.getElementsByTagName("partner").item(0).getTextContent());
		assertEquals(xml, "Q&A <live>", document.getElementsByTagName("name").item(0).getTextContent());
	}
}
