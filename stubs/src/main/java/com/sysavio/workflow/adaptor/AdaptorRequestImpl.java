/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.message.IMessage;

public class AdaptorRequestImpl implements IAdaptorRequest {
	private final IMessage message;

	public AdaptorRequestImpl(IMessage message) {
		this.message = message;
	}

	public IMessage getMessage() {
		return message;
	}
}
