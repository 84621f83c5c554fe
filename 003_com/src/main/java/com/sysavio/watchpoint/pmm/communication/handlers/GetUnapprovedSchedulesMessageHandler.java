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
 * This class is used to handle messages related to getting a list of unapproved
 * schedules.
 */
public class GetUnapprovedSchedulesMessageHandler implements MessageHandler {
	private static final String CONTEXT_ID_PARAM = "contextId";
	private static final String START_DATE_PARAM = "startDate";
	private static final String DAYS_AFTER_PARAM = "daysAfter";
	private static final String SCHEDULE_IDS_PARAM = "scheduleIds";

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String SEARCH_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The message gets handled and a list of unapproved schedules is retrieved
	 * for the specified context, and for the range of daysAfter days starting
	 * at the start date.
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message)
			throws MessageHandlerException {
		// Validate the required arguments
		long contextId = this.getLongParameter(message, CONTEXT_ID_PARAM);
		Date startDate = this.getDateParameter(message, START_DATE_PARAM);
		int daysAfter = (int) this.getLongParameter(message, DAYS_AFTER_PARAM);

		if (daysAfter < 0) {
			String msg = new StringBuilder(
					"The daysAfter message parameter must have a number value greater than or equal to 0, got value: ")
					.append(daysAfter).toString();
			throw new MessageHandlerException(msg);
		}

		/*
		 * Calculate the date daysAfter days after the input date to be used in
		 * the search.
		 */
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		calendar.add(Calendar.DAY_OF_MONTH, daysAfter);
		Date endDate = calendar.getTime();

		ServiceRegistry registry = ServiceRegistry.getDefault();
		IScheduleSearchService service = registry
				.lookup(IScheduleSearchService.class);

		/*
		 * Perform the search using the proxy object for getting unapproved
		 * schedules.
		 */
		SearchCriteria criteria = this.buildSearchCriteria(contextId,
				startDate, endDate);
		Collection<? extends Schedule> schedules = service.search(criteria);

		String scheduleIds = this.getUnapprovedScheduleIds(schedules);

		/*
		 * Create the ack response using the original message for populating
		 * required fields needed for processing the response message.
		 */
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();

		WorkflowMessage response = new WorkflowMessage(uid, key,
				WorkflowMessage.MessageType.ack);
		response.putValue(SCHEDULE_IDS_PARAM, scheduleIds);

		return response;
	}

	/**
	 * This method is used to build the search criteria for searching for
	 * unapproved schedules for the specified context and the specified date
	 * range.
	 * 
	 * @param contextId
	 *            required. The context Id to filter by.
	 * @param startDate
	 *            required. The pitch date range from date.
	 * @param endDate
	 *            required. The pitch date range to date. The search will decr
	 *            the endDate by a day.
	 * @return the search criteria object.
	 */
	private SearchCriteria buildSearchCriteria(long contextId, Date startDate,
			Date endDate) {
		SearchCriteria criteria = new SearchCriteria();
		/*
		 * Create the search criteria
		 */
		Entity e = new Entity("list", ScheduleProxy.class, "s");

		/*
		 * active schedules
		 */
		e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(),
				SearchType.NUMERIC, new Integer(1)));

		/*
		 * The given context
		 */
		e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(),
				SearchType.NUMERIC, new Long(contextId)));

		DateFormat format = new SimpleDateFormat(SEARCH_DATE_FORMAT);
		/*
		 * Pitch date range
		 */
		RangeParameter range = new RangeParameter(
				ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);

		range.setFrom(format.format(startDate));

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(endDate);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		Date modifiedEndDate = calendar.getTime();

		range.setTo(format.format(modifiedEndDate));
		e.addParameter(range);

		/*
		 * title list type is pitched list
		 */
		int pitchType = TitleListType.PITCH.ordinal();
		e.addParameter(new ValueParameter(
				ScheduleSearchKey.TITLE_LIST_TYPE.toString(),
				SearchType.NUMERIC, new Integer(pitchType)));

		criteria.addParameter(e);

		return criteria;
	}

	/**
	 * This method is used to get a comma separated string of all of the
	 * schedule Ids that are not approved from the input list of schedules.
	 * 
	 * @param schedules
	 *            required. The schedules from which to get the Ids of the
	 *            schedules that are not approved.
	 * @return a non-null String, possibly empty String if all of the input
	 *         schedules are approved or if the input schedules is null or if no
	 *         schedules were in the schedules collection.
	 */
	private String getUnapprovedScheduleIds(
			Collection<? extends Schedule> schedules)
			throws MessageHandlerException {

		StringBuilder result = new StringBuilder();

		if (schedules == null) {
			schedules = new ArrayList<Schedule>();
		}

		for (Schedule schedule : schedules) {
			if (schedule.getStatus() == ScheduleStatus.APPROVED) {
				/*
				 * Only return the ids of unapproved schedules.
				 */
				continue;
			}

			if (result.length() != 0) {
				result.append(", ");
			}

			/*
			 * Build a comma separated list of ids.
			 */
			result.append(schedule.getId());
		}

		return result.toString();
	}

	/**
	 * This method is used to parse a long parameter from the specified message
	 * parameter mapped to the given name.
	 * 
	 * @param message
	 *            required. The message whose payload has the parameter.
	 * @param paramName
	 *            required. The parameter name of the expected long parameter.
	 * @return a valid long value, parsed from the message.
	 * @throws MessageHandlerException
	 *             if the value is missing or got an invalid value.
	 */
	private long getLongParameter(WorkflowMessage message, final String paramName)
			throws MessageHandlerException {

		long result = 0;

		String value = message.getPayload() == null ? null : message.getValue(
				paramName);

		if ((value == null) || value.trim().length() == 0) {
			throw new MessageHandlerException(
					"ERR-002",
					new StringBuilder("The ")
							.append(paramName)
							.append(" message parameter is blank / missing when a number value was expected.")
							.toString());
		}

		try {
			result = Long.parseLong(value);
		} catch (Exception e) {
			throw new MessageHandlerException(
					"ERR-002",
					new StringBuilder(
							"The ")
							.append(paramName)
							.append(" message parameter does not have a valid number value, received value: ")
							.append(value).toString(), e);
		}

		return result;
	}

	/**
	 * This method is used to parse a date parameter from the specified message
	 * parameter mapped to the given name.
	 * 
	 * @param message
	 *            required. The message whose payload has the parameter.
	 * @param paramName
	 *            required. The parameter name of the expected date parameter.
	 *            The expected/valid format is 'yyyy-MM-dd'.
	 * @return a date parsed from the message.
	 * @throws MessageHandlerException
	 *             if the value is missing or got an invalid value.
	 */
	private Date getDateParameter(WorkflowMessage message, final String paramName)
			throws MessageHandlerException {

		Date result = null;

		String value = message.getPayload() == null ? null : message.getValue(
				paramName);

		if ((value == null) || value.trim().length() == 0) {
			throw new MessageHandlerException(
					"ERR-002",
					new StringBuilder("The ")
							.append(paramName)
							.append(" message parameter is blank / missing when a date value was expected.")
							.toString());
		}

		try {
			DateFormat format = new SimpleDateFormat(DATE_FORMAT);
			result = format.parse(value);
		} catch (Exception e) {
			throw new MessageHandlerException(
					"ERR-002",
					new StringBuilder(
							"The ")
							.append(paramName)
							.append(" message parameter does not have a valid date value. Expected format: ")
							.append(DATE_FORMAT)
							.append(", received value: ")
							.append(value).toString(), e);
		}

		return result;
	}
}
