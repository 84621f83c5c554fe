/*
 * Sends workflow creation messages and returns the create id from the dispatcher. Every overload
 * ends in the three-argument WorkflowMessage send: IMessage input is first converted to a
 * WorkflowMessage with WPCLConverter, overloads without a helper use a new SoapMessageHelper, and
 * those without a component type use CORE_DEFAULT. That send lets the helper update the message,
 * then hands it to the dispatcher from the ServiceRegistry. Any exception along the way reaches
 * the caller wrapped in WorkflowCreationException.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.routing.SoapMessageHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.apache.log4j.Logger;

public class WorkflowCreationSender {
	private final static Logger logger = Logger
			.getLogger(WorkflowCreationSender.class);

	/**
	 * Private so the class is used only through its static methods.
	 */
	private WorkflowCreationSender() {
	}

	public static String send(IMessage msg) throws WorkflowCreationException {
		return send(msg, new SoapMessageHelper(), ComponentType.CORE_DEFAULT);
	}

	public static String send(IMessage msg, ComponentType componentType) throws WorkflowCreationException {
		return send(msg, new SoapMessageHelper(), componentType);
	}

	public static String send(WorkflowMessage wfsMessage)
			throws WorkflowCreationException {
		return send(wfsMessage, new SoapMessageHelper());
	}

	/**
	 * The catch also wraps a WorkflowCreationException from the inner send, so such errors arrive
	 * as the cause of a second WorkflowCreationException.
	 */
	public static String send(IMessage msg, SoapMessageHelper soapMessageHelper, ComponentType componentType)
			throws WorkflowCreationException {
		try {
			WorkflowMessage workflowMessage = new WPCLConverter().convert(msg);
			return send(workflowMessage, soapMessageHelper, componentType);
		} catch (Exception e) {
			throw new WorkflowCreationException(e);
		}
	}

	public static String send(WorkflowMessage workflowMessage,
			SoapMessageHelper soapMessageHelper)
			throws WorkflowCreationException {

		return send(workflowMessage, soapMessageHelper, ComponentType.CORE_DEFAULT);
	}

	public static String send(WorkflowMessage workflowMessage,
			SoapMessageHelper soapMessageHelper, ComponentType componentType)
			throws WorkflowCreationException {
		// Null arguments are rejected before the helper or dispatcher is touched; a null
		// componentType is allowed and treated as CORE_DEFAULT below.
		if (workflowMessage == null || soapMessageHelper == null) {
			throw new WorkflowCreationException(
					"Parameter 'workflowMessage' or soapMessageHelper is null");
		}
		try {
			// Runs before dispatch so the dispatcher receives the message as the helper updated
			// it.
			soapMessageHelper.updateConvertedWorkflowMessage(workflowMessage);
			long startTime = System.currentTimeMillis();
			// Send the creation message and get the create id
			String createId = getWorkflowCreationMessageDispatcher()
					.sendCreationMessage(componentType == null ? ComponentType.CORE_DEFAULT : componentType, workflowMessage);
			logger.debug("Send message cost time "
					+ (System.currentTimeMillis() - startTime) + "ms");
			logger.debug("Got create id " + createId);

			return createId;
		} catch (Exception e) {
			throw new WorkflowCreationException(e);
		}
	}

	/**
	 * Looked up by name on each send and cast; a registered object of another type fails with
	 * ClassCastException, which send wraps like any other error.
	 */
	private static WorkflowCreationMessageDispatcher getWorkflowCreationMessageDispatcher() {
		return (WorkflowCreationMessageDispatcher) ServiceRegistry
				.getDefault()
				.lookup("com.sysavio.workflow.message.producer.CreationMessageDispatcher");
	}

}
