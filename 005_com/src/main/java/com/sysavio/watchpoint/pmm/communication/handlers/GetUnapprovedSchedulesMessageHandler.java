package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleProxy;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.util.SearchCriteria;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Message handler for get unapproved schedules message from PMM.
 */
public class GetUnapprovedSchedulesMessageHandler implements MessageHandler {
	
	private static final String CONTEXT_ID_PARAM = "contextId";
	private static final String START_DATE_PARAM = "startDate";
	private static final String DAYS_AFTER_PARAM = "daysAfter";
	private static final String SCHEDULE_IDS_PARAM = "scheduleIds";
	
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String SEARCH_DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * Handle the get unapproved schedules message. The following should be set in
	 * the message payload:
	 * <table cellspacing="0" border="1">
	 * <tr>
	 * <td>contextId</td>
	 * <td align="center">mandatory</td>
	 * <td>The id of a context (operator/destination) for whom to search the schedules.</td>
	 * </tr>
	 * <tr>
	 * <td>startDate</td>
	 * <td align="center">mandatory</td>
	 * <td>The start date to search the schedules from. Use format <code>yyyy-MM-dd</code>.</td>
	 * </tr>
	 * <tr>
	 * <td>daysAfter</td>
	 * <td align="center">mandatory</td>
	 * <td>How many days after startDate to include to the search.</td>
	 * </tr>
	 * </table>
	 * 
	 * @return a message with message type ack and the following payload parameters:
	 * <table cellspacing="0" border="1">
	 * <tr>
	 * <td>scheduleIds</td>
	 * <td>A comma delimited list of ids of the <code>Schedule</code>s that were found matching the search criteria
	 * and that are not in the approved state. The string is empty if no unapproved schedules were found.</td>
	 * </tr>
	 * </table>
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws MessageHandlerException {
		// get the parameters:
		long contextId = getLongParameter(message, CONTEXT_ID_PARAM);
		Date startDate = getDateParameter(message, START_DATE_PARAM);
		// The long is narrowed to int, so very large values wrap and may turn negative before the
		// check below.
		int daysAfter = (int)getLongParameter(message, DAYS_AFTER_PARAM);
		
		if( daysAfter < 0 ) {
			String msg = "The " + DAYS_AFTER_PARAM + " message parameter must have a number value " + "greater than or equal to 0, got value: " + daysAfter;
			throw new MessageHandlerException(msg);
		}
		
		// calculate the end date based on number of days:
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		calendar.add(Calendar.DATE, daysAfter);
		Date endDate = calendar.getTime();
		
		// search all the schedules on the matching date range from persistence service:
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IScheduleSearchService service
			= registry.lookup(IScheduleSearchService.class);
		SearchCriteria criteria = buildSearchCriteria(contextId, startDate, endDate);
		Collection<? extends Schedule> schedules = service.search(criteria);
		
		// generate the response containing the schedules ids that are not approved:
		String scheduleIds = getUnapprovedScheduleIds(schedules);
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		response.putValue(SCHEDULE_IDS_PARAM, scheduleIds);
		return response;
	}
	
	
	/**
	 * Active pitch schedules for one context with a pitch date in [startDate, endDate - 1 day],
	 * compared by day.
	 */
	private SearchCriteria buildSearchCriteria(long contextId, Date startDate, Date endDate) {
		// build the search criteria based on the contextId and date range:
		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("list", ScheduleProxy.class, "s");
		// exclude in-active objects:
		e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
		// add the context (destination) search:
		e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
		// add the date range parameters:
		DateFormat format = new SimpleDateFormat(SEARCH_DATE_FORMAT);
		RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
		range.setFrom(format.format(startDate));
		// the RangeParameter has inclusive range, subtract one day from end date:
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(endDate);
		// With daysAfter 0 the upper bound falls before the lower bound, so the search should
		// match nothing.
		calendar.add(Calendar.DATE, -1);
		Date modifiedEndDate = calendar.getTime();
		range.setTo(format.format(modifiedEndDate));
		e.addParameter(range);
		// include only the pitch schedules:
		int pitchType = TitleListType.PITCH.ordinal();
		e.addParameter(new ValueParameter(ScheduleSearchKey.TITLE_LIST_TYPE.toString(), SearchType.NUMERIC, pitchType));
		
		criteria.addParameter(e);
		return criteria;
	}
	
	
	/**
	 * Joins the ids of every schedule whose status is not APPROVED with ", ", note the space,
	 * unlike the other handlers. A null or empty collection gives "", and a null status counts as
	 * unapproved.
	 */
	private String getUnapprovedScheduleIds(Collection<? extends Schedule> schedules) throws MessageHandlerException {
		StringBuilder result = new StringBuilder();
		
		if( schedules == null ) {
			schedules = new ArrayList<Schedule>();
		}
		
		// create a comma separated list of schedule ids which do not have the Approved status:
		for( Schedule schedule : schedules ) {
			if( schedule.getStatus() != ScheduleStatus.APPROVED ) {
				if( result.length() != 0 ) result.append(", ");
				result.append(schedule.getId());
			}
		}
		
		return result.toString();
	}
	
	
	/**
	 * Blank or missing values and non-numbers both throw ERR-002. The value is parsed untrimmed,
	 * so surrounding spaces also fail.
	 */
	private long getLongParameter(WorkflowMessage message, String name) throws MessageHandlerException {
		long result = 0;
		// get the parameter from the message:
		String value = message.getPayload() != null ? message.getValue(name) : null;
		if( value != null && (value.trim().length() != 0) ) {
			// got a value, convert it to a number:
			try {
				result = Long.parseLong(value);
				return result;
			} catch( Exception e ) {
				throw new MessageHandlerException("ERR-002", "The " + name + " message parameter does not have a valid number value, received value: " + value, e);
			}
		} else {
			// the parameter value is missing, throw an exception to indicate a problem:
			throw new MessageHandlerException("ERR-002", "The " + name + " message parameter is blank / missing when a number value was expected.");
		}
	}
	
	
	/**
	 * Parsed leniently in the default time zone, and trailing text after a valid yyyy-MM-dd prefix
	 * is ignored; blank or unparsable values throw ERR-002.
	 */
	private Date getDateParameter(WorkflowMessage message, String name) throws MessageHandlerException {
		Date result = null;
		// get the parameter from the message:
		String value = message.getPayload() != null ? message.getValue(name) : null;
		if( value != null && (value.trim().length() != 0) ) {
			// got a value, convert it to a date:
			try {
				DateFormat format = new SimpleDateFormat(DATE_FORMAT);
				result = format.parse(value);
				return result;
			} catch( Exception e ) {
				throw new MessageHandlerException("ERR-002", "The " + name + " message parameter " + "does not have a valid date value. Expected format: " + DATE_FORMAT + ", received value: " + value, e);
			}
		} else {
			// the parameter value is missing, throw an exception to indicate a problem:
			throw new MessageHandlerException("ERR-002", "The " + name + " message parameter is blank / missing when a date value was expected.");
		}
	}
}
