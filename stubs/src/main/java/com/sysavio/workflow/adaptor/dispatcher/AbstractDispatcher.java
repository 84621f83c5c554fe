/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor.dispatcher;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;

/** Sends a message to one destination and returns the reply. */
public abstract class AbstractDispatcher {
	private final IDispatcherConfiguration configuration;
	private final IDestination destination;

	public AbstractDispatcher(IDispatcherConfiguration configuration, IDestination destination) {
		this.configuration = configuration;
		this.destination = destination;
	}

	public IDestination getDestination() {
		return destination;
	}

	public IDispatcherConfiguration getConfiguration() {
		return configuration;
	}

	public abstract IMessage send(IMessage message) throws DispatcherException;
}
