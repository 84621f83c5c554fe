package com.sysavio.watchpoint.studio.application;

/**
 * Constants representing keys for application properties. 
 *
 */
public final class ApplicationPropertyKeys {
	
	/**
	 * The deployment key
	 */
	public static final String DEPLOYMENT_KEY =  "DeploymentKey";
	
	/**
	 * The Workflow system ID
	 */
	public static final String WORKFLOW_SYSTEM_ID =  "WFS.ResourceType.SystemId";

	/**
	 * The system ID of the Human resource type to publish manual tasks to
	 */
	public static final String HUMAN_SYSTEM_ID = "Human.ResourceType.SystemId";
	
	/**
	 * The manual task handler to listen for inbound property messages and attachments from Human-Gateway
	 */
	public static final String MANUAL_TASK_HANDLER = "ManualTask.Handler";

	/**
	 * The auto task handler outgoing WorkflowInterface instance for sending messages to TargetApp
	 */
	public static final String AUTO_TASK_OUTGOINGHANDLER = "AutoTask.OutgoingHandler";
	
	/**
	 * The auto task handler incoming interface name for messages coming back from TargetApp.
	 */
	public static final String AUTO_TASK_INCOMINGHANDLER = "AutoTask.IncomingHandler";

	/**
	 * The auto task handler attachment interface name for attachment management with TargetApp
	 */
	public static final String AUTO_TASK_ATTACHMENTHANDLER = "AutoTask.AttachmentHandler";
	
	/**
	 * Hide the constructor
	 */
	private ApplicationPropertyKeys() {
		// The class only holds constants; the private constructor keeps it from being
		// instantiated, and the final modifier keeps it from being subclassed.
		super();
	}
}
