package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This class is used to handle messages pertaining to getting the TitleStatus
 * of the PMM title metadata object.
 */
public class GetTitleStatusMessageHandler implements MessageHandler {
	private static final String TITLE_ID_PARAM = "titleId";
	private static final String TITLE_STATUS_PARAM = "status";

	/**
	 * Validate the input from the message, so can query the database for the
	 * Title. Return the TitleStatus as a message parameter if successful.
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message)
			throws MessageHandlerException {
		/*
		 * Validate the input.
		 */
		Long titleId = null;
		try {
			titleId = Util.getLongValue(message, TITLE_ID_PARAM);
		} catch (Exception e) {
			String value = message.getValue(TITLE_ID_PARAM);
			if (value == null) {
				value = "";
			}

			String msg = new StringBuilder(
					"The Title Id is not a valid number, received value: ")
					.append(value).toString();
			throw new MessageHandlerException("ERR-002", msg, e);
		}

		if (titleId == null) {
			String msg = "The Title Id is missing or blank.";
			throw new MessageHandlerException("ERR-002", msg);
		}

		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITitleManager service = registry
				.lookup(ITitleManager.class);

		Title title = null;
		try {
			title = service.get(titleId);
		} catch (Exception e) {
			String msg = new StringBuilder(
					"Failed to read the Title from the persistence service, error: ")
					.append(e.getMessage()).toString();
			throw new MessageHandlerException("ERR-003", msg, e);
		}

		if (title == null) {
			String msg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException("ERR-003", msg);
		}

		/*
		 * Success. Create and return the ack.
		 */
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();

		WorkflowMessage response = new WorkflowMessage(uid, key,
				WorkflowMessage.MessageType.ack);
		TitleStatus status = title.getStatus();
		String statusValue = status == null ? "" : status.toString();
		response.putValue(TITLE_STATUS_PARAM, statusValue);

		return response;
	}

}
