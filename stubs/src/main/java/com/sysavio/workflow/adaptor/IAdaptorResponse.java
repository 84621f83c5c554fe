/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.message.IMessage;

/** What an adaptor hands back to the engine: the reply message. */
public interface IAdaptorResponse {
	IMessage getMessage();
}
