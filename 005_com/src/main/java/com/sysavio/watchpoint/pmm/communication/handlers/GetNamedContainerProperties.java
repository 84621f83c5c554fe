package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.commons.lang.StringUtils;

/**
 * Handles a request to get names and values of key-value pairs below a specific context. The request contains the context id and
 * names of key-value pairs whose values we want to be included in the response.
 * If any of the key-value pairs requestested are not defined or none of them assigned to given context, the response will contain
 * empty values for them and the request will be treated as processed successfully.
 *
 * eNPS sends the following keys in the request:<br>
 * <dl>
 * <dt>contextId</dt>
 * <dd>long</d>
 * <dt>nameX</dt>
 * <dd>string, where X is a sequence number starting from 1. There should be at least one propert present and not more than 10.</d>
 * </dl>
 *
 * PMM returns the following keys:<br>
 * <dl>
 * <dt>valueX</dt>
 * <dd>string, where X matches the value of X in the request. If the name key-value pair does not exist, the value will be empty</d>
 * </dl>
 *
 */
public class GetNamedContainerProperties extends GetNamedContainerProperty {

	@Override
	protected void validateRequest(WorkflowMessage request) {
		Util.validateRequired(request, CONTEXT_ID);
	}
	
	@Override
	protected WorkflowMessage constructResponse(Context context, WorkflowMessage request) {
		IMessageUID requestId = request.getMessageUID();
		IMessageKey requestKey = request.getKey();
		WorkflowMessage response = new WorkflowMessage(requestId, requestKey, WorkflowMessage.MessageType.ack);
		
		for (int index = 1; index <= 10; index++) {
			String propertyName = Util.getStringValueTrimmed(request, PROPERTY_NAME + index);
			ContainerProperty property = context.propertyExists(propertyName);
			if (property == null) {
				response.putValue(PROPERTY_VALUE + index, StringUtils.EMPTY);
			} else {
				response.putValue(PROPERTY_VALUE + index, property.getValue());
			}
		}

		return response;
	}
}
