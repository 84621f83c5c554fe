package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class DeleteTitleMessageHandler implements MessageHandler {
	
	private static final String TITLE_ID = "titleId";

	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message)
			throws Exception 
	{
		// Method level validation of required parameters.
		Util.validateRequired(message, TITLE_ID);
		
		// Get the Title ID.
		Long titleId = Util.getLongValue(message, TITLE_ID);
		
		// Get the TitleManager service module
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITitleManager service =
				registry.lookup(ITitleManager.class);
		
		try 
		{
			service.delete(titleId);
		}
		catch (Exception e) 
		{
			String msg = "Failed to delete the Title, error: " + e.getMessage();
			throw new MessageHandlerException(
					"ERR-001", msg, e);
		}
		
		// Package up the original ID and key into a new message and 
		// send that back with ACK status.
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, 
				WorkflowMessage.MessageType.ack);

		return response;
	}

}
