/*
 * Answers a workflow message asking for a title property. It reads the property name and title id,
 * looks the property up through the TitlePropertyManager singleton with optional schedule and
 * context ids, and replies with an ack that carries the request's UID and key plus a status and a
 * value. A found property yields SUCCESS and a not-found one yields FAILURE; the value is never
 * null.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.workflow.message.WorkflowMessage;

public class RetrieveInfoMessageHandler implements MessageHandler {

	private static final String NAME        = "name";
	private static final String TITLE_ID    = "titleId";
	private static final String SCHEDULE_ID = "scheduleId";
	private static final String CONTEXT_ID  = "contextId";
	private static final String STATUS      = "status";
	private static final String STATUS_SUCCESS  = "SUCCESS";
	private static final String STATUS_FAILURE  = "FAILURE";
	private static final String VALUE       = "value";
	private static final String EMPTY_STRING = "";

	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) {
		Util.validateRequired(message, NAME, TITLE_ID);

		String name             = Util.getStringValueTrimmed(message, NAME);
		long   titleId          = Util.getLongValue(message, TITLE_ID);

		// Zero and negative ids are rejected before any lookup; for example, titleId 0 throws
		// IllegalArgumentException.
		if (titleId < 1) {
			throw new IllegalArgumentException(TITLE_ID + " has to be greater than zero");
		}

		// The schedule id goes to retrieve as its asset-list argument, and both it and the context
		// id are passed as nullable Longs.
		Long   assetListId      = Util.convertZeroOrLessToNull(Util.getLongValue(message, SCHEDULE_ID));
		Long   contextId        = Util.convertZeroOrLessToNull(Util.getLongValue(message, CONTEXT_ID));

		TitleProperty foundProperty =
				TitlePropertyManager.getInstance().retrieve(name, titleId, assetListId, contextId);

		WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);

		if (foundProperty != null) {
			response.putValue(STATUS, STATUS_SUCCESS);

			// A found property whose value is null still reports SUCCESS, with an empty string as
			// its value.
			String value = foundProperty.getValue() != null ? foundProperty.getValue() : EMPTY_STRING;
			response.putValue(VALUE, value);
		} else {
			response.putValue(STATUS, STATUS_FAILURE);
			response.putValue(VALUE, EMPTY_STRING);
		}

		return response;
	}

}
