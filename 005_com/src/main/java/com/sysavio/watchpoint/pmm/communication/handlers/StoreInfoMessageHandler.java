/*
 * Handles a workflow message that sets a title property: it reads the required name and title id,
 * the optional value, schedule id and context id, and copies them into a new TitleProperty. The
 * property is stored through the TitlePropertyManager singleton, and an ack echoing the request's
 * UID and key is returned.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Stores the value of a title property
 */
public class StoreInfoMessageHandler implements MessageHandler {

	// input keys
	private static final String NAME = "name";
	private static final String TITLE_ID = "titleId";
	private static final String SCHEDULE_ID = "scheduleId";
	private static final String CONTEXT_ID = "contextId";
	private static final String VALUE = "value";

	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) {

		// properties
		Util.validateRequired(message, NAME, TITLE_ID);
		String name = Util.getStringValueTrimmed(message, NAME);
		long titleId = Util.getLongValue(message, TITLE_ID);
		// validateRequired only checks that the key is present, so the id must also be positive; a
		// titleId of 0 or -5 is rejected before anything is stored.
		if (titleId < 1) {
			throw new IllegalArgumentException("titleId has to be greater than zero");
		}

		String value = Util.getStringValueTrimmed(message, VALUE);
		// The schedule id is stored as the property's asset list id, and optional ids of zero or
		// less become null instead of being kept as numbers.
		Long assetListId = Util.convertZeroOrLessToNull(Util.getLongValue(message, SCHEDULE_ID));
		Long contextId = Util.convertZeroOrLessToNull(Util.getLongValue(message, CONTEXT_ID));

		TitleProperty property = new TitleProperty();
		property.setName(name);
		property.setValue(value);
		property.setTitleId(titleId);
		property.setAssetListId(assetListId);
		property.setContextId(contextId);

		TitlePropertyManager.getInstance().store(property);
	
		// This is reached only if storing did not throw, so an ack means the property was handed
		// to the manager.
		return new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
	}

}
