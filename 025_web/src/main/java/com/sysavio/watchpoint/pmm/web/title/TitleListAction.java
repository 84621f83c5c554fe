/*
 * Handles the title list page. search runs a paged or export query through ITitleSearchService and
 * fills TitleListForm with the results, a pagination base URL and the external source details.
 * delete removes the selected titles except those tied to a planner or an approved pitch schedule.
 * Services come from the default ServiceRegistry on each call. The form's search type decides both
 * the default view and whether the external location is read from the request.
 */
package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchResult;
import com.sysavio.watchpoint.pmm.web.title.search.TitleSearchCriteriaBuilder;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

public class TitleListAction extends DispatchAction {

	private static final Logger logger = Logger
			.getLogger(TitleListAction.class);

	/**
	 * An export request asks for every record from 0 and returns null instead of a forward.
	 * Otherwise the query is paged by the form's start and page size, and the request goes to
	 * "default".
	 */
	public ActionForward search(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		logger.debug("Got search request " + request.getQueryString());

		TitleListForm titleListForm = (TitleListForm) form;
		setView(titleListForm, request);
		titleListForm.setTableId();

		SearchCriteria searchCriteria = TitleSearchCriteriaBuilder.newInstance(
				request, titleListForm).getSearchCriteria();

		// Only the exact value "export" triggers an export; any other value, or none, gives a
		// normal paged search.
		boolean export = request.getParameter("exportData") != null
				&& request.getParameter("exportData").toString()
						.equals("export");

		if (export) {
			searchCriteria.setStartingRecordNumber(0);
			// Integer.MAX_VALUE as the count leaves no practical limit on the rows returned for
			// export.
			searchCriteria.setRecordsCount(Integer.MAX_VALUE);
		} else {
			searchCriteria.setStartingRecordNumber(titleListForm.getStart());
			searchCriteria.setRecordsCount(titleListForm.getPageSize());
		}

		logger.debug("Start " + searchCriteria.getStartingRecordNumber()
				+ ", count " + searchCriteria.getRecordsCount());

		TitleSearchResult result = getTitles(searchCriteria);

		Collection<Title> titles = result.getTitles();
		if (titles != null) {
			logger.debug("Found " + titles.size() + ", total "
					+ result.getCount());
		}

		// The external location and source name are filled in before the result is stored, so the
		// page has them in both the external and the basic case.
		setExternalSource(titleListForm, request);

		titleListForm.setTitleSearchResult(result);
		// The stored query has its paging and sort parameters removed, so the page can append its
		// own.
		titleListForm.setQuery(getQueryString(request));

		if (export) {
			return null;
		}

		logger.debug("Pages " + titleListForm.getNumberOfPages()
				+ ", current page " + titleListForm.getCurrentPageNo());

		return mapping.findForward("default");
	}

	/**
	 * Each selected id is handled on its own. Titles blocked by canDeleteTitle are listed as
	 * failed rather than stopping the loop, and a single summary error is saved for all of them.
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TitleListForm titleListForm = (TitleListForm) form;

		ITitlePersistenceService service = ServiceRegistry
				.getDefault().lookup(ITitlePersistenceService.class);

		List<Long> failedTitles = new ArrayList<Long>();
		List<Long> successfulTitles = new ArrayList<Long>();
		ActionMessages messages = new ActionMessages();

		for (String id : titleListForm.getSelectedTitles()) {

			Title title = service.get(Long.parseLong(id));

			if (canDeleteTitle(title)) {

				logger.debug("Title " + title);
				service.delete(title.getId());
				successfulTitles.add(title.getId());

			} else {

				String errorMsg = "Could not delete " + title.getId()
						+ " because it is associated with planner(s) or pitch schedule(s).";
				logger.error(errorMsg);
				failedTitles.add(title.getId());
			}
		}

		// Set to true whatever the number of selected titles.
		request.setAttribute("Multiple Titles", true);

		titleListForm.setFailedTitles(failedTitles);
		titleListForm.setSuccessfulTitles(successfulTitles);

		if (failedTitles.size() > 0) {

			// Picks singular or plural wording; for example, two failures give "Titles are
			// associated with planner(s) or pitch schedule(s).".
			String title = failedTitles.size() == 1 ? "Title is"
					: "Titles are";
			String errorMsg = title
					+ " associated with planner(s) or pitch schedule(s).";
			messages.add("errorMessages", new ActionMessage(
					"title.delete.errors", errorMsg));

			saveErrors(request, messages);
		}

		return mapping.findForward("deleted");
	}

	/**
	 * Each of the title's lists is cast to Schedule. Any planner blocks deletion, but a pitch
	 * blocks it only while APPROVED. A title with no lists can always be deleted.
	 */
	private boolean canDeleteTitle(Title title) {
		
		for (IAssetList list : title.getTitlelists()) {

			Schedule s = (Schedule) list;

			if (s.getType() == TitleListType.PLANNER
					|| (s.getType() == TitleListType.PITCH && 
							s.getStatus() == ScheduleStatus.APPROVED)) {

				return false;
			}
		}
		
		return true;
	}

	private TitleSearchResult getTitles(SearchCriteria searchCriteria) {

		ITitleSearchService service = ServiceRegistry
				.getDefault().lookup(ITitleSearchService.class);

		TitleSearchResult result = service.getSearchResult(searchCriteria);

		return result;
	}

	/**
	 * Strips the start, page size, sort order and sort column name/value text from the raw query
	 * using plain substring replacement. Separators such as "&" are left in place. The result is
	 * prefixed with the request URI and "?".
	 */
	private String getQueryString(HttpServletRequest request) {

		String query = request.getQueryString();
		String start = TitleRequest.START
				+ request.getParameter(TitleRequest.START_PARAMETER.toString());

		query = query.replace(start, "");

		String value = request.getParameter(TitleRequest.PAGE_SIZE_PARAMETER
				.toString());
		if (value != null) {
			query = query.replace(TitleRequest.PAGE_SIZE + value, "");
		}

		value = request.getParameter(TitleRequest.SORT_ORDER_PARAMETER
				.toString());
		if (value != null) {
			query = query.replace(TitleRequest.SORT_ORDER + value, "");
		}

		value = request.getParameter(TitleRequest.SORT_COLUMN_PARAMETER
				.toString());
		if (value != null) {
			query = query.replace(TitleRequest.SORT_COLUMN + value, "");
		}

		return request.getRequestURI() + "?" + query;
	}

	/**
	 * A blank or missing view defaults to "external" for external searches and "basic" otherwise;
	 * a view already set on the form is kept.
	 */
	private void setView(TitleListForm form, HttpServletRequest request) {

		String view = form.getView();

		boolean isExternal = TitleSearchType.EXTERNAL == form.getSearchType();

		if (view == null || view.trim().length() == 0) {
			view = isExternal ? "external" : "basic";
			form.setView(view);
		}
	}
	
	/**
	 * For external searches, the location is read from the TITLE_EXTERNAL_LOCATION request
	 * parameter and stored together with its provider instance's name. For other searches, both
	 * fields are cleared to "".
	 */
	private void setExternalSource(TitleListForm form,
                  HttpServletRequest request) {
    
	    boolean isExternal = TitleSearchType.EXTERNAL == form.getSearchType();
	    
	    if (isExternal) {
	          ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
	          ITitleProviderRegistry registry = 
	                serviceRegistry.lookup(ITitleProviderRegistry.class);
	          
	          String key = request.getParameter(
	        		  TitleSearchKey.TITLE_EXTERNAL_LOCATION.toString());
	          
	          ITitleProvider externalProvider = registry.getProviderForTitle(key);
	          String externalSourceName = 
	        		  externalProvider.getProviderInstance(key).getName();
	          
	          form.setExternalLocation(key);
	          form.setExternalSourceName(externalSourceName);
	    }
	    else {
	    	form.setExternalLocation("");
	    	form.setExternalSourceName("");
	    }
	}
}
