/*
 * Fills in the title-specific parts of AbstractSearchCriteriaBuilder: the default criteria, how to
 * find the title entity in them, the search page, and the form and request. The provider id comes
 * from the form's search type and, for an external search, from the request parameters. Sorting
 * and the active flag go on the title entity, while the provider id goes on the criteria
 * themselves. Each instance is bound through newInstance to one request and its form.
 */
package com.sysavio.watchpoint.pmm.web.title.search;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;
import com.sysavio.watchpoint.pmm.web.search.AbstractSearchCriteriaBuilder;
import com.sysavio.watchpoint.pmm.web.title.TitleListForm;
import com.sysavio.watchpoint.pmm.web.title.TitleSearchType;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;
import com.sysavio.workflow.web.page.Page;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;

/**
 * Builds the search criteria of the title list from the fields of its search page and the values
 * the request holds for them: active titles of the internal provider, or of the external location
 * the request names, sorted by the column the form asks for.
 */
public class TitleSearchCriteriaBuilder extends AbstractSearchCriteriaBuilder {

    /**
     * The title entity is added to the criteria under this name, and getEntity looks it up by the
     * same name, so both uses must agree.
     */
    private static final String ENTITY_NAME = "title";

    private final HttpServletRequest request;
    private final TitleListForm form;

    private TitleSearchCriteriaBuilder(HttpServletRequest request, TitleListForm form) {
        this.request = request;
        this.form = form;
    }

    public static TitleSearchCriteriaBuilder newInstance(HttpServletRequest request, TitleListForm form) {
        return new TitleSearchCriteriaBuilder(request, form);
    }

    @Override
    protected SearchCriteria getDefaultSearchCriteria() {
        SearchCriteria criteria = new SearchCriteria();
        String providerId = TitleSearchKey.DEFAULT_SYSTEM_ID.toString();
        if (form.getSearchType() == TitleSearchType.EXTERNAL) {
            // For an external search, the provider id is the request's title external location
            // parameter; when the request lacks it, getParameter gives null and that null becomes
            // the value.
            providerId = request.getParameter(TitleSearchKey.TITLE_EXTERNAL_LOCATION.toString());
        }
        criteria.addParameter(new ValueParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), SearchType.STRING, providerId));
        Entity title = new Entity(ENTITY_NAME, Title.class, "t");
        // Only titles whose active flag equals 1 are matched.
        title.addParameter(new ValueParameter(TitleSearchKey.TITLE_ACTIVE.toString(), SearchType.NUMERIC, Integer.valueOf(1)));
        if (form.getSortBy() != null && form.getSortBy().length() > 0) {
            // Any sort order other than DESCENDING, in any letter case, sorts ascending, including
            // null; when no sort column is given, no sort parameter is added at all.
            SortingOrder order = "DESCENDING".equalsIgnoreCase(form.getSortOrder()) ? SortingOrder.DESCENDING : SortingOrder.ASCENDING;
            title.addParameter(new SortParameter(form.getSortBy(), order));
        }
        criteria.addParameter(title);
        return criteria;
    }

    @Override
    protected Entity getEntity(SearchCriteria criteria) {
        return criteria.getParameter(ENTITY_NAME, Entity.class);
    }

    @Override
    protected Page getPage() {
        try {
            return TitleSearchPageBuilder.newInstance().buildSearchPage(form.getSearchType(), form.getSpecification());
        } catch (Exception e) {
            // getPage declares no checked exception, so a failure while building the page is
            // wrapped in an unchecked one that keeps the cause.
            throw new RuntimeException("Failed to build the title search page", e);
        }
    }

    @Override
    protected ActionForm getForm() {
        return form;
    }

    @Override
    protected HttpServletRequest getRequest() {
        return request;
    }
}
