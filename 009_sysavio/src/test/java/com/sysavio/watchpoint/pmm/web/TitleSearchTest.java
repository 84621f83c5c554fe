/*
 * Runs the title list search through two back ends. The first test registers an
 * ITitleSearchService proxy that records the SearchCriteria built from the page fields and returns
 * an empty page with a total of 42. The second test registers a real TitleListSearchService under
 * "Title List Search" and a name-registered quick search proxy that logs its arguments. A
 * specification proxy answering null to everything is registered before each test. Every
 * registration, by class name or by name string, is removed after each test.
 */
package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.title.search.TitleListSearchService;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchResult;
import com.sysavio.watchpoint.pmm.web.title.TitleListForm;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

/**
 * The title search turns the fields of the search page into criteria and shows the page of titles found;
 * the title list search answers a title name with the quick search of the title search service.
 */
public class TitleSearchTest extends StrutsTestSupport {

	@Before
	public void registerSpecifications() {
		// Every specification call answers null, which is enough for the search page to render.
		register(ISpecificationManager.class, (proxy, method, args) -> null);
	}

	@After
	public void unregister() {
		ServiceRegistry.getDefault().unregister(ISpecificationManager.class.getName());
		ServiceRegistry.getDefault().unregister(ITitleSearchService.class.getName());
		ServiceRegistry.getDefault().unregister("Title Search");
		ServiceRegistry.getDefault().unregister("Title List Search");
	}

	@Test
	public void searchesTheInternalTitlesByTheFieldsOfThePage() throws Exception {
		final AtomicReference<SearchCriteria> asked = new AtomicReference<SearchCriteria>();
		register(ITitleSearchService.class, (proxy, method, args) -> {
			if (method.getName().equals("getSearchResult")) {
				asked.set((SearchCriteria) args[0]);
				// An empty page whose total is 42, so the form's count can only come from this
				// total.
				return new TitleSearchResult(Collections.<Title>emptyList(), 42);
			}
			return null;
		});

		// start=20 and pageSize=10 drive the paging values asserted below.
		MockHttpServletRequest request = request("admin", "/titleList.do", "method=search&name=News&start=20&pageSize=10");
		MockHttpServletResponse response = run(request);

		assertEquals("/WEB-INF/jsp/title/titleList.jsp", response.getForwardedUrl());
		SearchCriteria criteria = asked.get();
		assertEquals(20, criteria.getStartingRecordNumber());
		assertEquals(10, criteria.getRecordsCount());
		// The provider id is set to the default system id even though the page sends none.
		assertEquals(TitleSearchKey.DEFAULT_SYSTEM_ID.toString(),
				((ValueParameter) criteria.getParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString())).getValue());
		Entity title = criteria.getParameter("title", Entity.class);
		// The name field is expected as the last parameter of the title entity, so this check
		// depends on parameter order.
		SearchParameterBase name = title.getParameters().get(title.getParameters().size() - 1);
		assertEquals("name", name.getFieldName());
		assertEquals("News", ((ValueParameter) name).getValue());
		TitleListForm form = (TitleListForm) request.getAttribute("titleListForm");
		assertEquals(42, form.getTotalRecords());
		// Page numbers start at 1: 20 / 10 + 1 = 3.
		assertEquals(3, form.getCurrentPageNo());
	}

	@Test
	public void theTitleListSearchLooksTheTitleNameUpWithTheQuickSearch() throws Exception {
		final List<Object> asked = new ArrayList<Object>();
		// This uses the cms ITitleSearchService, a different interface from the pmm one used in
		// the first test.
		register("Title Search", com.sysavio.cms.title.search.ITitleSearchService.class, (proxy, method, args) -> {
			if (method.getName().equals("getTitlesQuickSearchWithAdditionalFilters")) {
				asked.add(args[0]);
				// Logs the filter's start index, which should carry start=20 from the page.
				asked.add(((TitleFilter) args[1]).getPageInfo().getStartIndex());
				com.ericsson.cms.search.TitleSearchResult found = new com.ericsson.cms.search.TitleSearchResult();
				// A single row with title id 7; the total is set to 31 separately.
				found.addRow(new com.ericsson.cms.search.TitleSearchResult.SearchRow(7L, Collections.emptyList()));
				found.setCount(31);
				return found;
			}
			// Any other call logs its first argument. The expected "[7]" shows that the list
			// search then asks for the titles by the ids it found.
			asked.add(args[0]);
			return Collections.singletonList(new Title(7L));
		});
		ServiceRegistry.getDefault().register("Title List Search", new TitleListSearchService());

		MockHttpServletRequest request = request("admin", "/titleList.do", "method=search&name=News&start=20&pageSize=10");
		run(request);

		assertEquals("[News, 20, [7]]", asked.toString());
		// The total is the 31 set on the result, not the one row it holds.
		assertEquals(31, ((TitleListForm) request.getAttribute("titleListForm")).getTotalRecords());
	}
}
