package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles a request to get all key-value pairs below a specific context. The request contains the context id.
 * The response contains the names and values of all key-value pairs assiciated with given context.
 * If not key-value pairs are defined or none of them assigned to given context, the response will not contain
 * them and the request will be treated as processed successfully.
 * eNPS sends the following keys in the request:<br>
 * <dl>
 * <dt>contextId</dt>
 * <dd>long</d>
 * </dl>
 * PMM returns the following keys in successfull reponse:<br>
 * <dl>
 * <dt>nameList</dt>
 * <dd>java util list of strings</d>
 * <dt>valueList</dt>
 * <dd>java util list of strings</d>
 * </dl>
 *
 */
public class GetAllContainerProperties extends GetNamedContainerProperty {
	private static final String NAME_LIST = "nameList";
	private static final String VALUE_LIST = "valueList";
	
	@Override
	protected void validateRequest(WorkflowMessage request) {
		Util.validateRequired(request, CONTEXT_ID);
	}
	
	@Override
	protected WorkflowMessage constructResponse(Context context, WorkflowMessage request) throws Exception {
		List<String> nameList = new ArrayList<>();
		List<String> valueList = new ArrayList<>();
		
		List<ContainerProperty> containerProperties = context.getProperties();
		if (containerProperties != null) {
			containerProperties.forEach(property -> {
				nameList.add(property.getName());
				valueList.add(property.getValue());
			});
		}
		
		WorkflowMessage response = new WorkflowMessage(request.getMessageUID(), request.getKey(), WorkflowMessage.MessageType.ack);
		response.putValue(NAME_LIST, nameList);
		response.putValue(VALUE_LIST, valueList);
		
		return response;
	}
}
