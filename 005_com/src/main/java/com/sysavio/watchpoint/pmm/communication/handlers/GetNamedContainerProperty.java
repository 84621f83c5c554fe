package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handles a request to get the value of the given key-value pair below a specific context.
 * If the key-value pair does not exist, it will be treated as an exception. See GetNamedContainerProperties for alternative
 * message colled that can handle potentially missing key-value pair.
 *
 * eNPS sends the following keys in the request:<br>
 * <dl>
 * <dt>contextId</dt>
 * <dd>long</d>
 * <dt>name</dt>
 * <dd>string</d>
 * </dl>
 *
 * PMM returns the following keys:<br>
 * <dl>
 * <dt>value</dt>
 * <dd>string</d>
 * </dl>
 */
public class GetNamedContainerProperty implements MessageHandler {
	protected static final String CONTEXT_ID = "contextId";
	protected static final String PROPERTY_NAME = "name";
	protected static final String PROPERTY_VALUE = "value";
	protected static final String CONTEXT_NOT_FOUND = "Entity associated with the given context does not exist.";
	protected static final String PROPERTY_NOT_FOUND = "Named property does not not exist for the given context.";
	
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage request) throws Exception {
		validateRequest(request);
		
		Long contextId = Util.getLongValue(request, CONTEXT_ID);
		Context context = ContextManager.getInstance().getContext(contextId);
		
		if (context == null) {
			throw new MessageHandlerException("ERR-003", CONTEXT_NOT_FOUND);
		}
		
		return constructResponse(context, request);
	}
	
	protected void validateRequest(WorkflowMessage request) {
		Util.validateRequired(request, CONTEXT_ID, PROPERTY_NAME);
	}
	
	protected WorkflowMessage constructResponse(Context context, WorkflowMessage request) throws Exception {
		String propertyName = Util.getStringValueTrimmed(request, PROPERTY_NAME);
		ContainerProperty property = context.propertyExists(propertyName);
	
		if (property == null) {
			throw new MessageHandlerException("ERR-003", PROPERTY_NOT_FOUND);
		}
		
		IMessageUID requestId = request.getMessageUID();
		IMessageKey requestKey = request.getKey();
		WorkflowMessage response = new WorkflowMessage(requestId, requestKey, WorkflowMessage.MessageType.ack);
		response.putValue(PROPERTY_VALUE, property.getValue());
		return response;
	}
}
