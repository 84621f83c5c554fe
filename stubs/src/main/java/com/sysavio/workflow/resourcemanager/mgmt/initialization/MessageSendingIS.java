/* Stand-in for the workflow engine's resource-manager initialization API (outside product, not served): called members only. */
package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.WPCLConverter;

/**
 * Initialization strategy that sends a message to a device and decides from the device's reply
 * whether the device is ready for work.
 */
public abstract class MessageSendingIS {

	/** Reads the device's WPCL reply and asks the strategy whether initialization is complete. */
	public boolean isInitialized(IMessage reply) throws MarshalException {
		return isInitializationComplete(new WPCLConverter().convert(reply));
	}

	protected abstract boolean isInitializationComplete(WorkflowMessage response);
}
