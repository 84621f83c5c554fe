/*
 * Handles a workflow message that reports progress on a title's material. The required title id,
 * status and success flag, plus the optional schedule id, value and source details, are read and
 * checked. They are then passed in a single updateStatus call to a ProgressManager obtained from
 * newInstance(), and an ack echoing the request's UID and key is returned.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.workflow.message.WorkflowMessage;

public class UpdateMaterialProgressMessageHandler implements MessageHandler {

	// input keys
	private static final String TITLE_ID = "titleId";
	private static final String SCHEDULE_ID = "scheduleId";
	private static final String STATUS = "status";
	private static final String VALUE = "value";
	private static final String SUCCESS = "success";
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
	private static final String SOURCEID = "sourceId";

	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) {

		// fields validation and pullout into local variables
		Util.validateRequired(message, TITLE_ID, STATUS, SUCCESS);
		long titleId = Util.getLongValue(message, TITLE_ID);
		// Presence alone passes validateRequired, so a titleId of 0 or below is rejected here
		// before any progress is updated.
		if (titleId < 1) {
			throw new IllegalArgumentException("titleId has to be greater than zero");
		}
		// The schedule id travels on as the asset list id; a value of zero or less is turned into
		// null.
		Long assetListId = Util.convertZeroOrLessToNull(Util.getLongValue(message, SCHEDULE_ID));
		String status = Util.getStringValueTrimmed(message, STATUS);
		String value = Util.getStringValueTrimmed(message, VALUE);
		// Success is among the required keys, so it is read as a Boolean and passed on unchanged.
		Boolean success = Util.getBooleanValue(message, SUCCESS);
		String sourceComponentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
		String sourceEntityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
		// The three source fields are optional and identify the component and entity reporting
		// progress; they are forwarded as read.
		String sourceId = Util.getStringValueTrimmed(message, SOURCEID);
		
		// update progress
		ProgressManager.newInstance().updateStatus(titleId, assetListId, status, value, success,
				sourceComponentName, sourceEntityName, sourceId);

		// The ack is returned only after updateStatus completes without throwing.
		return new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
	}

}
