/*
 * Sends workflow creation messages to a dispatcher found in the service registry and returns the
 * create id that it gives back. The shorter overloads supply a new SoapMessageHelper and the
 * default component type, and convert an IMessage to a WorkflowMessage. They then pass everything
 * to the three-argument WorkflowMessage send. Failures reach the caller as a
 * WorkflowCreationException.
 */
package com.sysavio.watchpoint.pmm.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.routing.SoapMessageHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.apache.log4j.Logger;

public class WorkflowCreationSender {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WorkflowCreationSender.class));

	/**
	 * The private constructor keeps the class to static use only.
	 */
	private WorkflowCreationSender()
	{
		
	}
	
	public static String send(IMessage msg) throws WorkflowCreationException
	{
	    return send(msg, new SoapMessageHelper(), ComponentType.CORE_DEFAULT);
	}
	
	public static String send(IMessage msg, ComponentType componentType) throws WorkflowCreationException
    {
        return send(msg, new SoapMessageHelper(), componentType);
    }

	public static String send(WorkflowMessage wfsMessage) throws WorkflowCreationException
    {
        return send(wfsMessage, new SoapMessageHelper());
    }

	public static String send(IMessage msg, SoapMessageHelper soapMessageHelper, ComponentType componentType) throws WorkflowCreationException
	{
		try
		{
			// Conversion runs inside the try, so its exceptions are wrapped in
			// WorkflowCreationException like dispatch errors.
			WorkflowMessage workflowMessage = new WPCLConverter().convert(msg);
			
			return send(workflowMessage, soapMessageHelper, componentType);
		}
		catch(Exception e)
		{
			throw new WorkflowCreationException(e);
		}
	}
	
	public static String send(WorkflowMessage workflowMessage, SoapMessageHelper soapMessageHelper) throws WorkflowCreationException
    {
	    return send(workflowMessage, soapMessageHelper, ComponentType.CORE_DEFAULT);
    }
	
	public static String send(WorkflowMessage workflowMessage, SoapMessageHelper soapMessageHelper, ComponentType componentType) throws WorkflowCreationException
	{
	    
        // A null message or helper skips the try block and reaches the exception thrown at the
        // end.
        if (workflowMessage != null && soapMessageHelper != null)
        {
			try
			{
				// The helper updates the converted message before dispatch, so the dispatcher
				// sends the updated message.
				soapMessageHelper.updateConvertedWorkflowMessage(workflowMessage);
				long startTime = System.currentTimeMillis();
				// A null componentType falls back to CORE_DEFAULT here, so callers may pass null.
				String createId = getWorkflowCreationMessageDispatcher().sendCreationMessage(componentType == null ? ComponentType.CORE_DEFAULT : componentType, workflowMessage);
				logger.debug("Send message cost time "+(System.currentTimeMillis()-startTime)+"ms");
				logger.debug("Got create id "+createId);
				return createId;
			}
			catch(Exception e)
			{
				throw new WorkflowCreationException(e);
			}
        }
        throw new WorkflowCreationException("Parameter 'workflowMessage' or soapMessageHelper is null");

	}

    private static WorkflowCreationMessageDispatcher getWorkflowCreationMessageDispatcher()
    {
        // The dispatcher is looked up by name and cast on each send. A lookup or cast failure
        // happens inside send's try block and is wrapped there.
        return (WorkflowCreationMessageDispatcher) ServiceRegistry.getDefault().lookup("com.sysavio.workflow.message.producer.CreationMessageDispatcher");
	}
}
