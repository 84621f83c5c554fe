/*
 * Handles a workflow message that names a schedule by id, and answers with an ack carrying that
 * schedule's status. The id is parsed from the message, the schedule is fetched through the
 * persistence service looked up in the default service registry, and the status is written into a
 * response that reuses the request's UID and key. Bad or missing input raises ERR-002, and a
 * failed or empty lookup raises ERR-003.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

/**
 * This class is used to handle messages pertaining to getting the
 * ScheduleStatus of a schedule.
 */
public class GetScheduleStatusMessageHandler implements MessageHandler {
	/**
	 * Name of the request parameter holding the schedule id to look up.
	 */
	private static final String SCHEDULE_ID_PARAM = "scheduleId";
	/**
	 * Name of the response parameter that receives the status text.
	 */
	private static final String SCHEDULE_STATUS_PARAM = "status";

	/**
	 * Validate the input from the message, so can query the persistence
	 * service for the Schedule. Return the ScheduleStatus as a message
	 * parameter if successful.
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message)
			throws MessageHandlerException {
		/*
		 * Validate the input.
		 */
		Long scheduleId = null;
		try {
			scheduleId = Util.getLongValue(message, SCHEDULE_ID_PARAM);
		} catch (Exception e) {
			// The parse failed, so the raw text is read again only to quote it in the error; a
			// missing payload or value is quoted as an empty string.
			WorkflowPayload payload = message.getPayload();
			String value = payload == null ? null : payload
					.getValue(SCHEDULE_ID_PARAM);
			if (value == null) {
				value = "";
			}

			String msg = new StringBuilder(
					"The Schedule Id is not a valid number, received value: ")
					.append(value).toString();
			throw new MessageHandlerException("ERR-002", msg, e);
		}

		// A null id from the parse gets its own message, separate from the one for an unparsable
		// value.
		if (scheduleId == null) {
			String msg = "The scheduleId is missing or blank.";
			throw new MessageHandlerException("ERR-002", msg);
		}

		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISchedulePersistenceService service = registry
				.lookup(ISchedulePersistenceService.class);

		Schedule schedule = null;
		try {
			// Any exception from the service is wrapped as ERR-003 with its message appended.
			schedule = service.get(scheduleId);
		} catch (Exception e) {
			String msg = new StringBuilder(
					"Failed to read the Schedule from the persistence service, error: ")
					.append(e.getMessage()).toString();
			throw new MessageHandlerException("ERR-003", msg, e);
		}

		// A lookup that returns nothing is also ERR-003, with the id in the text; for id 42 the
		// message reads "Did not find a Schedule with id=42 from the persistence service."
		if (schedule == null) {
			String msg = new StringBuilder(
					"Did not find a Schedule with id=").append(scheduleId).append(" from the persistence service.").toString();
			throw new MessageHandlerException("ERR-003", msg);
		}

		/*
		 * Success. Create and return the ack.
		 */
		IMessageUID uid = message.getMessageUID();
		// The ack takes the request's UID and key so the caller can match it to its request.
		IMessageKey key = message.getKey();

		WorkflowMessage response = new WorkflowMessage(uid, key,
				WorkflowMessage.MessageType.ack);
		ScheduleStatus status = schedule.getStatus();
		// A schedule with no status is answered with an empty string rather than the text "null".
		String statusValue = status == null ? "" : status.toString();
		response.putValue(SCHEDULE_STATUS_PARAM, statusValue);

		return response;
	}
}
