/*
 * Exercises the title, schedule-title and export actions against titles and schedules stored in
 * PostgreSQL by the started platform. Each test checks both what the action put in its form or
 * response and what ended up stored. storeOfferTitle supplies titles, storedTitle makes them
 * READY, schedule saves them through the schedule persistence service, and held queries the
 * title-to-schedule cross-reference table over JDBC. Each test stores its own titles and
 * schedules, and the class shares one destination partner created at start.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.content.contentclass.util.ToolDatabase;
import com.sysavio.watchpoint.pmm.boot.PlatformStartTest;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchResult;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.title.TitleListForm;
import com.sysavio.watchpoint.pmm.web.title.TitleProgressBean;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The title pages on titles stored in PostgreSQL, run on the started platform of PlatformStartTest (skipped
 * when PostgreSQL does not answer): view, activity, approve, delete and bulk delete of a title, the title
 * list's search by status and created date, a schedule's title list, title removal and XML export, and the
 * title create page's type list.
 */
public class StoredTitlePagesTest extends StrutsTestSupport {

	/** The context of a distribution partner, the destination of the pitch schedules. */
	private static long destination;

	@BeforeClass
	public static void startServlet() throws Exception {
		PlatformStartTest.start();
		// the pages read auth.xml and the table configuration from the web application's product folder,
		// the services their settings groups from the shipped ones
		System.setProperty("cms.settings.dir", new File(StoredTitlePagesTest.class.getClassLoader()
				.getResource("conf/settings/com.ericsson.cms.pmm.pmm.properties").toURI()).getParent());
		StrutsTestSupport.startServlet();
		Partner partner = new Partner();
		partner.setName("destination-" + System.nanoTime());
		partner.setType(PartnerType.DISTRIBUTION);
		// The new partner's context id, not its own id, is kept as the destination of every pitch
		// schedule below.
		destination = ServiceRegistry.getDefault().lookup(PartnerManager.class).createPartner(partner).getContext().getId();
	}

	/**
	 * Stops in reverse order of start and clears the property so later classes in the same JVM do
	 * not see it.
	 */
	@AfterClass
	public static void stopServlet() {
		StrutsTestSupport.stopServlet();
		PlatformStartTest.stop();
		System.clearProperty("cms.settings.dir");
	}

	private static ITitlePersistenceService titles() {
		return ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
	}

	/** A title of the Offer content class, created and stored as TitleJobsTest does, then made READY. */
	private static Title storedTitle() throws Exception {
		Title title = TitleJobsTest.storeOfferTitle();
		title.setStatus(TitleStatus.READY);
		titles().save(title, false);
		return title;
	}

	/** A schedule of the given kind holding the titles. */
	private static Schedule schedule(Schedule schedule, Title... held) {
		// A resizable copy: Arrays.asList alone gives a fixed-size list backed by the arguments.
		schedule.setTitles(new ArrayList<Title>(Arrays.asList(held)));
		// The tests and held read the schedule's id after this save.
		ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class).save(schedule);
		return schedule;
	}

	private static boolean held(Schedule schedule, Title title) throws Exception {
		// Reads the cross-reference table directly, so membership is checked as stored and not
		// through the services under test; the resources close in reverse order when the block
		// ends.
		try (Connection c = ToolDatabase.connect(); PreparedStatement ps = c.prepareStatement("select 1 from pmm_title_titlelistxref where titlelistid = ? and titleid = ?")) {
			ps.setLong(1, schedule.getId());
			ps.setLong(2, title.getId());
			try (ResultSet rs = ps.executeQuery()) {
				// True when at least one row links this schedule and title.
				return rs.next();
			}
		}
	}

	@Test
	public void viewingATitleShowsTheStoredTitle() throws Exception {
		Title title = storedTitle();

		MockHttpServletRequest request = request("admin", "/viewTitle.do", "method=view&id=" + title.getId());
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/title/titleView.jsp", response.getForwardedUrl());
		Title shown = ((TitleForm) request.getAttribute("titleForm")).getTitle();
		assertEquals(title.getId(), shown.getId());
		// The view shows the stored status, READY as set by storedTitle.
		assertEquals(TitleStatus.READY, shown.getStatus());
	}

	@Test
	public void theActivityPageListsTheSchedulesHoldingTheTitle() throws Exception {
		Title title = storedTitle();
		Schedule pitch = schedule(new DistributionSchedule(null, destination, new Date()), title);

		MockHttpServletRequest request = request("admin", "/titleActivity.do", "method=viewActivity&id=" + title.getId());
		run(request);

		TitleForm form = (TitleForm) request.getAttribute("titleForm");
		// Exactly one schedule holds the new title, the pitch just created.
		assertEquals(1, form.getTitleActivity().getTitleSchedules().size());
		assertEquals(pitch.getId(), form.getTitleActivity().getTitleSchedules().get(0).getSchedule().getId());
	}

	@Test
	public void approvingAReadyTitleStoresItApproved() throws Exception {
		Title title = storedTitle();

		MockHttpServletResponse response = run(request("admin", "/approveTitle.do", "method=approve&id=" + title.getId()));

		// Approving redirects to the edit page with the /pmm context path in front.
		assertEquals("/pmm/editTitle.do?method=edit&id=" + title.getId(), response.getRedirectedUrl());
		assertEquals(TitleStatus.APPROVED, titles().get(title.getId()).getStatus());
	}

	@Test
	public void deletingATitleMarksItDeletedAndTakesItOffItsSchedules() throws Exception {
		Title title = storedTitle();
		Schedule pitch = schedule(new DistributionSchedule(null, destination, new Date()), title);

		// The delete action takes only the id, with no method parameter.
		run(request("admin", "/deleteTitle.do", "id=" + title.getId()));

		assertEquals(TitleStatus.DELETED, titles().get(title.getId()).getStatus());
		// Deleting a title also removes its cross-reference rows, checked here with held.
		assertFalse(held(pitch, title));
	}

	@Test
	public void bulkDeleteKeepsATitleOfAPlanner() throws Exception {
		Title free = storedTitle();
		Title planned = storedTitle();
		// Only the second title is put on a planner.
		schedule(new Planner(null, new Date()), planned);

		MockHttpServletRequest request = request("admin", "/titleList.do", "method=delete&selectedTitles=" + free.getId() + "&selectedTitles=" + planned.getId());
		run(request);

		TitleListForm form = (TitleListForm) request.getAttribute("titleListForm");
		// The form reports each selected id as succeeded or failed: the free title is deleted,
		// while the one on a planner is refused and keeps READY.
		assertEquals(Arrays.asList(free.getId()), form.getSuccessfulTitles());
		assertEquals(Arrays.asList(planned.getId()), form.getFailedTitles());
		assertEquals(TitleStatus.DELETED, titles().get(free.getId()).getStatus());
		assertEquals(TitleStatus.READY, titles().get(planned.getId()).getStatus());
	}

	/** The title list's search with the fields of the query (and a page of 1000 titles). */
	private static TitleSearchResult search(String fields) throws Exception {
		// The fields string starts with its own ampersand, or is empty for an unfiltered search.
		MockHttpServletRequest request = request("admin", "/titleList.do", "method=search&pageSize=1000" + fields);
		run(request);
		return ((TitleListForm) request.getAttribute("titleListForm")).getTitleSearchResult();
	}

	private static List<Long> ids(TitleSearchResult result) {
		List<Long> ids = new ArrayList<Long>();
		for (Title title : result.getTitles()) {
			ids.add(title.getId());
		}
		return ids;
	}

	@Test
	public void theTitleListSearchesByStatusAndCreatedDate() throws Exception {
		ITitleManager manager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
		TitleActionSource source = new TitleActionSource("test", null, "1");
		Title recent = TitleJobsTest.storeOfferTitle();
		// The second title is reloaded with getForUpdate before its create date is changed and
		// saved through the title manager.
		Title older = manager.getForUpdate(TitleJobsTest.storeOfferTitle().getId());
		// The pattern is month first, so 03/04/2005 is 4 March 2005, a date no title stored today
		// has.
		older.setCreateDate(new SimpleDateFormat("MM/dd/yyyy").parse("03/04/2005"));
		manager.update(older, source);
		// Retiring after the update gives the older title the RETIRED status searched for below,
		// while the recent one keeps its stored status.
		manager.retire(older.getId(), source);
		// Today's date in the same pattern as the 2005 date.
		String today = "&createdDate=" + new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		TitleJobsTest.found(recent.getId());
		TitleSearchResult retired = search("&status=RETIRED");
		// The search is polled up to 30 times at 500 ms, about 15 seconds, until the retired title
		// shows up; the assertions below then report whatever the last search found.
		for (int i = 0; i < 30 && !ids(retired).contains(older.getId()); i++) {
			Thread.sleep(500);
			retired = search("&status=RETIRED");
		}

		TitleSearchResult created2005 = search("&createdDate=03/04/2005&createdDate=03/04/2005");
		// Status and today's date together; the status is whatever the recent title was stored
		// with.
		TitleSearchResult both = search("&status=" + recent.getStatus() + today + today);
		TitleSearchResult all = search("");

		assertTrue(ids(retired).contains(older.getId()));
		assertFalse(ids(retired).contains(recent.getId()));
		assertTrue(ids(created2005).contains(older.getId()));
		assertFalse(ids(created2005).contains(recent.getId()));
		assertTrue(ids(both).contains(recent.getId()));
		assertFalse(ids(both).contains(older.getId()));
		// Each filtered count has to be below the unfiltered one, which holds only if some stored
		// title falls outside each filter: recent is outside the retired and 2005 searches, older
		// outside the combined one.
		for (TitleSearchResult narrowed : Arrays.asList(retired, created2005, both)) {
			assertTrue(all.getCount() > narrowed.getCount());
		}
	}

	@Test
	public void theScheduleTitleListShowsItsStoredTitles() throws Exception {
		Title title = storedTitle();
		Schedule pitch = schedule(new DistributionSchedule(null, destination, new Date()), title);

		MockHttpServletRequest request = request("admin", "/scheduletitles.do", "scheduleId=" + pitch.getId());
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/schedule/scheduleTitles.jsp", response.getForwardedUrl());
		List<Long> shown = new ArrayList<Long>();
		// The form's rows carry title ids, collected in order for comparison with the one title
		// held.
		for (TitleProgressBean bean : ((ScheduleForm) request.getAttribute("scheduleForm")).getTitles()) {
			shown.add(bean.getId());
		}
		assertEquals(Arrays.asList(title.getId()), shown);
	}

	@Test
	public void removingATitleFromAScheduleKeepsTheOthers() throws Exception {
		Title removed = storedTitle();
		Title kept = storedTitle();
		Schedule pitch = schedule(new DistributionSchedule(null, destination, new Date()), removed, kept);

		// An empty spec parameter is sent along with the schedule id and the one selected title.
		MockHttpServletResponse response = run(request("admin", "/deletescheduletitles.do", "scheduleId=" + pitch.getId() + "&spec=&selectedTitles=" + removed.getId()));

		assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().startsWith("/pmm/scheduletitles.do?scheduleId=" + pitch.getId()));
		assertFalse(held(pitch, removed));
		assertTrue(held(pitch, kept));
	}

	/**
	 * A schedule's XML export writes each title's metadata in the specification the request names, here a
	 * title made from an ADI package and exported as ADI (CableLabs VOD 1.1, named CableLabsVOD1.1).
	 */
	@Test
	public void exportWritesEachTitlesMetadataInTheNamedSpecification() throws Exception {
		// A nanoTime suffix keeps the package asset id unique across runs on the same database;
		// the title asset inside uses the same value with a T in front.
		String assetId = "PKG" + System.nanoTime();
		Title title = TitleJobsTest.storeOfferTitle("<ADI><Metadata><AMS Provider=\"Studio A\" Provider_ID=\"studio-a.com\" Asset_ID=\""
				+ assetId + "\" Asset_Class=\"package\"/></Metadata><Asset><Metadata><AMS Provider_ID=\"studio-a.com\" Asset_ID=\"T"
				+ assetId + "\" Asset_Class=\"title\"/><App_Data App=\"MOD\" Name=\"Title_Brief\" Value=\"Night Train\"/>"
				+ "<App_Data App=\"MOD\" Name=\"Year\" Value=\"1999\"/></Metadata><Asset><Metadata><AMS Asset_Class=\"movie\"/></Metadata>"
				+ "<Content Value=\"train.mpg\"/></Asset></Asset></ADI>");
		Schedule pitch = schedule(new DistributionSchedule(null, destination, new Date()), title);

		MockHttpServletResponse response = run(request("admin", "/exportschedule.do", "scheduleId=" + pitch.getId() + "&spec=CableLabsVOD1.1"));

		org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(response.getContentAsByteArray()));
		XPath xpath = XPathFactory.newInstance().newXPath();
		// Selects the ADI root written inside the asset element of this title's entry.
		String adi = "//title[@id='" + title.getId() + "']/asset/ADI";
		// The package-level AMS carries the bare id, unlike the title-level one with its T prefix.
		assertEquals(assetId, xpath.evaluate(adi + "/Metadata/AMS/@Asset_ID", xml));
		assertEquals("Night Train", xpath.evaluate(adi + "/Asset/Metadata/App_Data[@Name='Title_Brief']/@Value", xml));
		// The content file sits two Asset levels deep, under the movie asset inside the title
		// asset.
		assertEquals("train.mpg", xpath.evaluate(adi + "/Asset/Asset/Content/@Value", xml));
	}

	/** The title create page offers each partner specification the platform loaded as a type. */
	@Test
	public void theTitleCreatePageListsTheSpecificationsAsTypes() throws Exception {
		MockHttpServletRequest request = request("admin", "/createTitle.do", "method=create");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/title/titleEdit.jsp", response.getForwardedUrl());
		List<String> types = new ArrayList<String>();
		for (HTMLOption type : ((TitleForm) request.getAttribute("titleForm")).getTypes()) {
			types.add(type.getValue());
		}
		// Comparing the whole list shows exactly one specification was loaded as a type.
		assertEquals(Arrays.asList("CableLabsVOD1.1"), types);
	}
}
