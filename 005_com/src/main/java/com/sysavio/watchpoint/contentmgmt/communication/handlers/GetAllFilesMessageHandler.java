package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class GetAllFilesMessageHandler implements MessageHandler
{
	private static final String LIST_OF_FILES = "listOfFiles";
	private static final String TITLE_ID = "titleId";

	@Transactional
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
		
		// Try and read the Title from persistence.
		Title title = null;
		try 
		{
			title = service.getWithHistory(titleId);
		}
		catch (Exception e) 
		{
			String msg = "Failed to read the Title, error: " + e.getMessage();
			throw new MessageHandlerException(
					"ERR-003", msg, e);
		}
		
		// Did we get a Title back?
		if (title == null)
		{
			String msg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException(
					"ERR-003", msg);
		}
		
		Asset groupAsset = title.getAsset();
		//If there's no asset for this title error out.
		if(groupAsset == null)
		{
			String msg = "Did not get a group object for a given title.";
			throw new MessageHandlerException(
					"ERR-003", msg);
		}
		
		StringBuilder listOfFiles = new StringBuilder();
		boolean first = true;
		for(File file : groupAsset.getAllDescendantFiles())
		{
			if(file.getURL() == null)
			{
				continue;
			}
			if(!first)
				listOfFiles.append(",");
			else
				first = false;
			listOfFiles.append(file.getURL());
		}
		
		// Package up the original ID and key into a new message and 
		// send that back with ACK status.
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, 
				WorkflowMessage.MessageType.ack);
		response.putValue(LIST_OF_FILES, listOfFiles.toString());
		return response;
	}
}
