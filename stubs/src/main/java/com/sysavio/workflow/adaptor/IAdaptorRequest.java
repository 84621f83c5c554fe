/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.message.IMessage;

/** What the engine hands an adaptor: the message to deliver. */
public interface IAdaptorRequest {
	IMessage getMessage();
}
