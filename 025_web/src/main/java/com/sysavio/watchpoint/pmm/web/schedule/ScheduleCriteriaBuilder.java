/*
 * Builds the search criteria for the schedule timetable, one month of active planners and pitches.
 * The default criteria define an entity named "schedule" on ScheduleProxy, restricted to active
 * rows whose title list type is planner or pitch. getSearchCriteria takes the base class's
 * criteria and adds a pitch-date range that runs from the form's current date to the last day of
 * that month. The month and year request fields are filtered out so they don't become search
 * parameters of their own. Instances are made through newInstance and hold the request and form
 * that the base class reads back through getRequest and getForm.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.ScheduleProxy;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.web.search.AbstractSearchCriteriaBuilder;
import com.sysavio.watchpoint.pmm.web.util.PMMPageConfig;
import com.sysavio.watchpoint.pmm.web.util.PMMPageconfigHelper;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.page.Field;
import com.sysavio.workflow.web.page.Page;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

@SuppressWarnings({"serial","unchecked","rawtypes"})
public class ScheduleCriteriaBuilder extends AbstractSearchCriteriaBuilder {
    private HttpServletRequest request;
    private ActionForm form;
    
    private static final Logger logger = Logger.getLogger(ScheduleCriteriaBuilder.class);    
    
    private ScheduleCriteriaBuilder(HttpServletRequest request, ActionForm form) {
        this.request = request;
        this.form = form;
    }
    
    public static ScheduleCriteriaBuilder newInstance(HttpServletRequest request, ActionForm form) {
        return new ScheduleCriteriaBuilder(request, form);
    }
    
    public SearchCriteria getSearchCriteria() {
        SearchCriteria criteria = super.getSearchCriteria();
        ScheduleTimetableForm form = ScheduleTimetableForm.class.cast(getForm());
        
        // Add date range to request
        Date start = form.getCurrent();
        // The range starts at the form's current date itself, so if that is day 10 of a 30-day
        // month the range covers days 10 to 30.
        Date end = getMonthEnd(start);
        logger.debug("Start " + start + " end " + end);
        // Only the day part goes into the range, so the time of day carried over by getMonthEnd
        // doesn't affect the filter.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(start));
        range.setTo(formatter.format(end));
        // Finds the entity by the name "schedule", which must match the name used in
        // getDefaultSearchCriteria.
        Entity e = getEntity(criteria);
        e.addParameter(range);
        
        return criteria;        
    }

    protected SearchCriteria getDefaultSearchCriteria() {
        SearchCriteria criteria = new SearchCriteria();
        Entity schedule = new Entity("schedule", ScheduleProxy.class, "s");
        // Rows are matched on isActive equal to 1.
        schedule.addParameter(new ValueParameter("isActive", SearchType.NUMERIC, 1));
        ListParameter types = new ListParameter(ScheduleSearchKey.TITLE_LIST_TYPE.toString(), SearchType.NUMERIC);
        // The filter uses enum ordinals, so reordering the TitleListType constants would change
        // which list types match.
        types.addValues(TitleListType.PLANNER.ordinal(), TitleListType.PITCH.ordinal());
        schedule.addParameter(types);
        criteria.addParameter(schedule);
        return criteria;
    }
    
    protected Entity getEntity(SearchCriteria criteria) {
        return (Entity)criteria.getParameter("schedule", Entity.class);
    }
    
    // Loads the "schedulesearch" page definition from the PMM page config file; any failure
    // becomes a RuntimeException.
    protected Page getPage() {
        Page page = null;
        try {
            page = PMMPageConfig.getInstance().getPage("schedulesearch", PMMPageconfigHelper.getPageConfigFile());
        }
        catch (Exception e) {            
            throw new RuntimeException("Failed to build search page", e);
        }
        return page;
    }

    @Override
    protected ActionForm getForm() {
        return form;
    }

    @Override
    protected HttpServletRequest getRequest() {
        return request;
    }
    
    // Keeps the time of day from the given date and sets the day to the month's last day.
    private Date getMonthEnd(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // getActualMaximum gives the true length of the month, for example 28 or 29 for February
        // and 30 or 31 for other months.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, max);
        return calendar.getTime();
    }

    @Override
    protected void addSearchCriteria(SearchCriteria criteria, Field field, String... values) {
        if (!skipField(field.getName())) {
            super.addSearchCriteria(criteria, field, values);
        }
    }

    private boolean skipField(String name) {
        // month and year fields are not added as search criteria
        return name.equals(ScheduleRequest.MONTH_PARAMETER.toString()) || name.equals(ScheduleRequest.YEAR_PARAMETER.toString());
    }   
}
