/*
 * Forwards a title-ingested event for one title id to the rules engine and acknowledges the
 * request. The titleId parameter must be present and parse as a long, and the ack, which reuses
 * the request's UID and key, is built only after the facade call returns normally.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Simple message handler that just passes the given title id to RulesEngine for subsequent processing.
 */
public class SendTitleIngestedEventToRulesEngine implements MessageHandler {
	private static String TITLE_ID = "titleId";
	private static final Logger logger = Logger.getLogger(SendTitleIngestedEventToRulesEngine.class);
	
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
		Util.validateRequired(message, TITLE_ID);
		long titleId = Util.getLongValue(message, TITLE_ID);
	
		// Pass on the title ingest event to Rules Engine
		try {
			RulesEngineFacade.sendIngestedEvent(titleId);
		} catch (Throwable t) {
			// Throwable is caught, so errors as well as exceptions from the facade are logged and
			// then become an ERR-001 handler failure.
			logger.error("Error while sending title ingested event to RulesEngine: ", t);
			throw new MessageHandlerException("ERR-001", t.getLocalizedMessage());
		}
		
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		
		return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
	}
}
