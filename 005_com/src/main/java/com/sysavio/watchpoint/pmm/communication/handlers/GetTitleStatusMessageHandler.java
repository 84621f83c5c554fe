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
 * Message handler for the get title status message from PMM.
 */
public class GetTitleStatusMessageHandler implements MessageHandler {
	
	private static final String TITLE_ID_PARAM = "titleId";
	private static final String TITLE_STATUS_PARAM = "status";
	
	/**
	 * Handle the get title status request. The following message parameters
	 * must be provided:
	 * <table cellspacing="0" border="1">
	 * <tr>
	 * <td>titleId</td>
	 * <td align="center">mandatory</td>
	 * <td>The id of the title to request the data for.</td>
	 * </tr>
	 * </table>
	 * 
	 * @return an ack message with the following payload parameters set:
	 * <table cellspacing="0" border="1">
	 * <tr>
	 * <td>status</td>
	 * <td>The {@link TitleStatus} of the requested title.</td>
	 * </tr>
	 * </table>
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws MessageHandlerException {
		// fetch the payload parameters required to do the work:
		Long titleId = null;
		// A non-numeric titleId becomes ERR-002, with the received value, or an empty one, in the
		// text.
		try {
			titleId = Util.getLongValue(message, TITLE_ID_PARAM);
		} catch( Exception e ) {
			String value = message.getValue(TITLE_ID_PARAM);
			if( value == null ) value = "";
			String msg = "The Title Id is not a valid number, received value: " + value;
			throw new MessageHandlerException("ERR-002", msg, e);
		}
		// Covers a titleId that is absent or blank and comes back as null without throwing.
		if( titleId == null ) {
			String msg = "The Title Id is missing or blank.";
			throw new MessageHandlerException("ERR-002", msg);
		}
		
		// lookup the title from persistence service:
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITitleManager service = registry.lookup(ITitleManager.class);
		
		Title title = null;
		// Read failures and a missing title both map to ERR-003.
		try {
			title = service.get(titleId);
			
		} catch( Exception e ) {
			String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
			throw new MessageHandlerException("ERR-003", msg, e);
		}
		
		if( title == null ) {
			String msg = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException("ERR-003", msg);
		}
		
		// generate the response containing the title status as payload parameter:
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		TitleStatus status = title.getStatus();
		// A title with no status gives an empty status value in the ack.
		String statusValue = status != null ? status.toString() : "";
		response.putValue(TITLE_STATUS_PARAM, statusValue);
		return response;
	}
}
