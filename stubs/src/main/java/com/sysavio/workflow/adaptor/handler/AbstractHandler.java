/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.IMessage;

/**
 * Transforms a message on its way to a device ({@link #process}) and the device's reply on its way
 * back ({@link #postProcess}).
 */
public abstract class AbstractHandler {
	private IHandlerConfiguration configuration;

	public AbstractHandler() {
	}

	public AbstractHandler(IHandlerConfiguration configuration) {
		this.configuration = configuration;
	}

	public IHandlerConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(IHandlerConfiguration configuration) {
		this.configuration = configuration;
	}

	public abstract IMessage process(IMessage message) throws HandlerException;

	public abstract IMessage postProcess(IMessage message) throws HandlerException;
}
