package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.MappingDispatchAction;

/** Action to provide monthly schedule information. 
 */
public class ScheduleTimetableAction extends MappingDispatchAction{
	private IScheduleSearchService service;
	private static final Logger logger = Logger.getLogger(ScheduleTimetableAction.class);
	
	/** Construct an instance.
	 * 
	 */
	public ScheduleTimetableAction() {
		super();
		service = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
	}
	
	/** Get the schedules for the form criteria.
	 * 
	 * @param mapping
	 * @param actionform
	 * @param request
	 * @param response
	 * @return The next forward.
	 * @throws Exception
	 */
	public ActionForward getSchedules(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		    ScheduleTimetableForm form = (ScheduleTimetableForm) actionform;
		    // Month and year fields take precedence over the start date string.
		    Date date = getStartDate(form);
		    form.setCurrent(date);
		    form.setQuery(getQueryString(request));
		    logger.debug("Current month " + form.getCurrent());
			ScheduleCriteriaBuilder builder = ScheduleCriteriaBuilder.newInstance(request, form);
			SearchCriteria criteria = builder.getSearchCriteria();
			Collection<Schedule> schedules = service.search(criteria);
			for (Schedule schedule : schedules) {
				PartnerBean partner = getPartner(schedule);
				if (partner == null) {
					logger.warn("No partner found for schedule of type " + schedule.getType());
					continue;
				}
				form.addSchedule(schedule,  partner);
			}
			return mapping.findForward("default");
	}
	
	/** Get the current month, based on a selected date.
	 * 
	 * @param form - contains the start date string.
	 * @return - the date.
	 * @throws ParseException
	 */
	private Date getCurrentMonth(ScheduleTimetableForm form) throws ParseException {
		String s = form.getStartDate();
		if (s == null  || s.length() == 0 ) {
			return new Date();
		}
		logger.debug("Start " + s);
		String format = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
	    return new SimpleDateFormat(format).parse(s);
	}
	
	
	/** Return a bean identifying the partner.
	 * 
	 * @param schedule the schedule
	 * @return the partner information
	 */
	private PartnerBean getPartner(Schedule schedule) {
		// The cast is unchecked; the cache registered under this name is expected to hold
		// containers.
		ICacheService<IContainer> cache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup("Container Cache");
		PartnerBean partner = null;
		
		//For Planner schedules, assume that the sourcePartner is set.
		if (schedule.getType() == TitleListType.PITCH) {
			// For PITCH schedules the context ID is itself the cache key.
			IContainer c = (IContainer) cache.get(schedule.getContextID().longValue());
			partner = new PartnerBean(Long.valueOf(c.getContainerId()), c.getContainerName(), schedule.getContextID());
			
		} else if (schedule.getType() == TitleListType.PLANNER) {
			Long partnerId = schedule.getSourcePartnerID();
			//The context ID is found by looking through all the cache keys.
			Iterator i = cache.getKeys().iterator();
			Serializable key;
			while (i.hasNext()) {
			   key = (Serializable) i.next();
			   IContainer c = (IContainer) cache.get(key);
				   // Keys are scanned in full, so the cost grows with cache size; if no partner
				   // container matches, null is returned and the caller skips the schedule.
				   if (c.getContainerId() == partnerId.longValue() && c.getContainerType() == ContainerType.PARTNER) {
					  partner = new PartnerBean(Long.valueOf(c.getContainerId()), c.getContainerName(), (Long) key);
					break;
				}
			}
		} else {
			throw new ScheduleRuntimeException("Unknown schedule type: " + schedule.getType());
		}
		return partner;
	}
	
	/** Get the query for the page. The query is usd by the form to maintain the search state through 
	 * requests.  
	 * 
	 * @param request
	 * @return the query.
	 */
	private String getQueryString(HttpServletRequest request) {
		String query = request.getQueryString();
		// each parameter is removed with the "&" before it, so the first one gets one too
		query = query == null ? "" : "&" + query;
		logger.debug("Query "+query);
		String startDate = request.getParameter(ScheduleRequest.STARTDATE_PARAMETER.toString());
		// Strips the start date so the paging URLs can append their own without repeating it.
		if (startDate != null) query = query.replace(ScheduleRequest.STARTDATE.toString()+startDate,"");
		// When no start date was sent this removes the literal text ending in "=null".
		query = query.replace(ScheduleRequest.STARTDATE_PARAMETER.toString()+"="+startDate,"");
		
		//This mechanism for calendar in the un-applied search needs work.
		String month = request.getParameter(ScheduleRequest.MONTH_PARAMETER.toString());
		month = month == null ? "" : month;
		query = query.replace(ScheduleRequest.MONTH.toString()+month,"");
		String year = request.getParameter(ScheduleRequest.YEAR_PARAMETER.toString());
		year =  year == null ? "" : year;
		query = query.replace(ScheduleRequest.YEAR.toString()+year,"");
		
		// The result always ends in "?" plus whatever query remains, which may be empty.
		return request.getRequestURI()+"?"+query.replaceFirst("^&", "");
	}

	private Date getStartDate(ScheduleTimetableForm form) throws ParseException {
		String month = form.getMonth();
		String year = form.getYear();
		
		// With neither month nor year given, the start date string or today decides the month.
		if ((month==null || month.trim().length()==0) && (year==null || year.trim().length()==0)) {
			return getCurrentMonth(form);
		}
		if (month == null || month.trim().length() == 0) {
			Calendar cMonth = Calendar.getInstance();
			cMonth.setTime(new Date());
			month = String.valueOf(cMonth.get(Calendar.MONTH) + 1 );
		}
		if (year == null || year.trim().length() == 0) {
			Calendar cYear = Calendar.getInstance();
			cYear.setTime(new Date());
			year = String.valueOf(cYear.get(Calendar.YEAR));
		}
		
		Calendar c = Calendar.getInstance();
		// Day is set to one before month so the month change cannot overflow, for example from day
		// 31 into a 30-day month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Month is one-based here; "1" means January. Non-numeric input throws
		// NumberFormatException.
		c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		c.set(Calendar.YEAR, Integer.parseInt(year));
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// HOUR and AM_PM both set to zero give midnight on the twelve-hour fields.
		c.set(Calendar.AM_PM,0);
		
		return c.getTime();
		
		
	}
}
