package com.sysavio.watchpoint.watchfolder.util;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

/**
 * An utility class for sending the wfsMessage to the WFS.
 */
public class Dispatcher {
	
	private Dispatcher(){}
	
	/**
	 * Sends the wfsMessage to the WFS.
	 * 
	 * @param wfsMessage	The message to be sent.
	 * @throws Exception	If failed to send the message.
	 */
	public static void send(WorkflowMessage wfsMessage) throws Exception {
        // Every message is sent as the WATCHFOLDER component. Exceptions from the dispatcher reach
        // the caller unchanged.
        WorkflowCreationMessageDispatcher.send(ComponentType.WATCHFOLDER, wfsMessage);
    }
}
