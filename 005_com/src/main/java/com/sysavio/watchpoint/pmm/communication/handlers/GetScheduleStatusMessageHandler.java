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
 * Message handler for the get schedule status message from PMM.
 */
public class GetScheduleStatusMessageHandler implements MessageHandler {
	
	private static final String SCHEDULE_ID_PARAM = "scheduleId";
	private static final String SCHEDULE_STATUS_PARAM = "status";
	
	/**
	 * Handle the get schedule status request. The following message parameters
	 * must be provided:
	 * <table cellspacing="0" border="1">
	 * <tr>
	 * <td>scheduleId</td>
	 * <td align="center">mandatory</td>
	 * <td>The id of the schedule to request the data for.</td>
	 * </tr>
	 * </table>
	 * 
	 * @return an ack message with the following payload parameters set:
	 * <table cellspacing="0" border="1">
	 * <tr>
	 * <td>status</td>
	 * <td>The {@link ScheduleStatus} of the requested schedule.</td>
	 * </tr>
	 * </table>
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws MessageHandlerException {
		// fetch the payload parameters required to do the work:
		Long scheduleId = null;
		// A non-numeric value is reported as ERR-002 with the raw value echoed back; a missing
		// payload shows as an empty value.
		try {
			scheduleId = Util.getLongValue(message, SCHEDULE_ID_PARAM);
		} catch( Exception e ) {
			WorkflowPayload payload = message.getPayload();
			String value = payload != null ? payload.getValue(SCHEDULE_ID_PARAM) : null;
			if( value == null ) value = "";
			String msg = "The Schedule Id is not a valid number, received value: " + value;
			throw new MessageHandlerException("ERR-002", msg, e);
		}
		// Covers a parameter that is absent or blank and comes back as null without throwing.
		if( scheduleId == null ) {
			String msg = "The scheduleId is missing or blank.";
			throw new MessageHandlerException("ERR-002", msg);
		}
		
		// lookup the schedule from persistence service:
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISchedulePersistenceService service
			= registry.lookup(ISchedulePersistenceService.class);
		
		Schedule schedule = null;
		// Any persistence failure is wrapped as ERR-003 so the caller always gets a
		// MessageHandlerException.
		try {
			schedule = service.get(scheduleId);
			
		} catch( Exception e ) {
			String msg = "Failed to read the Schedule from the persistence service, error: " + e.getMessage();
			throw new MessageHandlerException("ERR-003", msg, e);
		}
		
		// An unknown id is also ERR-003, with the same code as a read failure.
		if( schedule == null ) {
			String msg = "Did not find a Schedule with id=" + scheduleId + " from the persistence service.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		// generate the response containing the schedule status as payload parameter:
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		ScheduleStatus status = schedule.getStatus();
		// A schedule with no status yields an empty string, not an error.
		String statusValue = status != null ? status.toString() : "";
		response.putValue(SCHEDULE_STATUS_PARAM, statusValue);
		return response;
	}
}
