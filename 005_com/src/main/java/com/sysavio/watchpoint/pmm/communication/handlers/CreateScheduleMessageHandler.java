/*
 * Handles a CreateSchedule request. It reads a required contextId, a required pitchDate in
 * yyyy-MM-dd form and an optional sourcePartnerId. It refuses with ERR-001 when a pitch schedule
 * already exists for that context and date. Otherwise it saves a new DistributionSchedule and
 * turns any validation failures into one ERR-002 text. On success it replies with an ack that
 * carries the schedule id.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.schedule.IDistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateScheduleMessageHandler implements MessageHandler {
	private static final String CONTEXT_ID_PARAM = "contextId";
	private static final String PITCH_DATE_PARAM = "pitchDate";
	private static final String SOURCE_PARTNER_ID_PARAM = "sourcePartnerId";
	private static final String SCHEDULE_ID_PARAM = "scheduleId";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * A missing payload, a missing value or a whitespace-only value returns null when optional is
	 * true and throws ERR-002 otherwise. The value is not trimmed before parsing, so "12a" or " 5"
	 * passes the blank check but then fails as an invalid number (ERR-002, with the cause
	 * attached).
	 */
	private Long getLongParameter(WorkflowMessage msg, String paramName, boolean optional) throws MessageHandlerException {
		Long result = null;
		String value = msg.getPayload() != null ? msg.getValue(paramName) : null;
		if ((value != null) && (value.trim().length() != 0)) {
			try {
				result = new Long(value);
				return result;
			} catch (Exception e) {
				throw new MessageHandlerException("ERR-002", "The " + paramName + " message parameter does not have a valid number value, received value: "
						+ value, e);
			}
		}

		if (optional) {
			return result;
		}

		throw new MessageHandlerException("ERR-002", "The " + paramName
				+ " message parameter is blank / missing when a number value was expected.");
	}

	private Date getDateParameter(WorkflowMessage msg, String paramName) throws MessageHandlerException {
		Date result = null;
		String value = msg.getPayload() != null ? msg.getValue(paramName) : null;
		if ((value != null) && (value.trim().length() != 0)) {
			try {
				// A new SimpleDateFormat is built on each call, and it parses leniently by
				// default. For example, "2021-02-30" is accepted and becomes 2 March 2021.
				DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
				result = dateFormat.parse(value);
				return result;
			} catch (Exception e) {
				throw new MessageHandlerException("ERR-002", "The " + paramName + " message parameter does not have a valid date value. Expected format: "
						+ DATE_FORMAT + ", received value: " + value, e);
			}
		}

		throw new MessageHandlerException("ERR-002", "The " + paramName
				+ " message parameter is blank / missing when a date value was expected.");
	}

	/**
	 * Handle CreateSchedule message.
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage msg) throws Exception {
		// Unboxing to long is fine here because the non-optional call either returns a value or
		// throws.
		long contextId = getLongParameter(msg, CONTEXT_ID_PARAM, false);
		Date pitchDate = getDateParameter(msg, PITCH_DATE_PARAM);
		Long sourcePartnerId = getLongParameter(msg, SOURCE_PARTNER_ID_PARAM, true);
		// Zero or negative partner ids count as absent. For example, "0" leads to a schedule built
		// with a null source partner.
		if ((sourcePartnerId != null) && (sourcePartnerId <= 0L)) {
			sourcePartnerId = null;
		}

		ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();

		IScheduleSearchService scheduleSearchService = serviceRegistry.lookup(IScheduleSearchService.class);

		// Any existing pitch schedule for the same context and date stops the request before a
		// save is attempted.
		if (scheduleSearchService.getPitchSchedulesByPitchDate(contextId, pitchDate).size() > 0) {
			throw new MessageHandlerException("ERR-001", "Pitch schedule already exists for the specified date");
		}

		// Create new pitch schedule
		DistributionSchedule schedule = new DistributionSchedule(sourcePartnerId, contextId, pitchDate);

		IDistSchedulePersistenceService persistenceService = serviceRegistry.lookup(IDistSchedulePersistenceService.class);
		try {
			persistenceService.save(schedule);
		} catch (ValidationException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Validation failed.");
			// When the exception carries no message list, the text is just "Validation failed.";
			// otherwise each message follows on its own line.
			if (e.getValidationMessages() != null) {
				sb.append(" Reason(s): ");
				for (ValidationMessage vm : e.getValidationMessages()) {
					sb.append("\n");
					sb.append(vm.getMessage());
				}
			}

			throw new MessageHandlerException("ERR-002", sb.toString());
		}

		// The reply reuses the request's UID and key. It returns the schedule's id as a decimal
		// string, read from the object after save returned.
		IMessageUID msgId = msg.getMessageUID();
		IMessageKey msgKey = msg.getKey();

		// Return successful response
		WorkflowMessage replyMsg = new WorkflowMessage(msgId, msgKey, WorkflowMessage.MessageType.ack);
		replyMsg.putValue(SCHEDULE_ID_PARAM, Long.toString(schedule.getId()));

		return replyMsg;
	}
}
