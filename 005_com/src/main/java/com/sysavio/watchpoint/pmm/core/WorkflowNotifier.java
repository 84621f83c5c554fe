/*
 * Runs on its own thread to tell the workflow engine that a task is complete. run builds a control
 * message with a task-complete command, keys it with the request key given to the constructor,
 * converts it with WPCLConverter and sends it through a newly created routing service.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

class WorkflowNotifier extends Thread
{
	Long requestKey;

	WorkflowNotifier(Long requestKey)
	{
		this.requestKey = requestKey;
	}

	public void run()
	{
		WorkflowMessage message =  WorkflowMessageFactory.createControlMessage("CM0109");		
		WPCLCommand command=new WPCLCommand("task-complete");
		message.setCommand(command);

		IMessageKey key=new MessageKeyImpl(this.requestKey);
		message.setKey(key);

		IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
		// Any send failure is rethrown unchecked, so it ends this thread and does not reach the
		// code that started it.
		try	{	router.send(new WPCLConverter().convert(message));		}
		catch (Exception e)	{throw new RuntimeException("Failed to send the message to Workflow: " + e.getMessage(), e);}
	}
}
