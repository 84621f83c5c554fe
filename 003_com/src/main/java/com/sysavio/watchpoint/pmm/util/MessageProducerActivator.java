/*
 * Starts the workflow creation message dispatcher singleton, registers it in the service registry
 * under a fixed name, and on stop unregisters it before stopping it.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

import org.apache.log4j.Logger;

public class MessageProducerActivator {

	private static final Logger logger = Logger.getLogger(MessageProducerActivator.class);

    /**
     * Starts the workflow creation message dispatcher and registers it.
     */
	public void start() {
		WorkflowCreationMessageDispatcher workflowCreateMessageDispatcher = WorkflowCreationMessageDispatcher.getInstance();
		try {
			workflowCreateMessageDispatcher.start();
		}
		catch (RuntimeException rux) {
			logger.warn("Start WorkflowCreationMessageDispatcher failed, will reconnect the queue the next time when there's a message", rux);
		}
		finally {
			// In finally, so the dispatcher is registered even when start threw a
			// RuntimeException.
			ServiceRegistry.getDefault().register("com.sysavio.workflow.message.producer.CreationMessageDispatcher", workflowCreateMessageDispatcher);
		}
	}
	

    /**
     * Unregisters and stops the workflow creation message dispatcher.
     */
    public void stop() {
    	// The name must match the one registered in start; the lookup avoids unregistering a name
    	// that is not present.
    	if (ServiceRegistry.getDefault().lookup("com.sysavio.workflow.message.producer.CreationMessageDispatcher") != null)
    		ServiceRegistry.getDefault().unregister("com.sysavio.workflow.message.producer.CreationMessageDispatcher");
    	
    	// Runs even when nothing was registered, because the dispatcher is fetched from its own
    	// singleton.
    	WorkflowCreationMessageDispatcher.getInstance().stop();
    }
}
