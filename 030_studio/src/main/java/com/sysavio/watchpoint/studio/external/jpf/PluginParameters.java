/*
 * Defines the names of parameters and fixed values read from plugin descriptor extensions, grouped
 * as top-level fields, message, adaptor, management and resource-group entries.
 * ResourceGroupExtensionParser reads the shared SYSTEM_ID, NAME and DESCRIPTION keys plus every
 * RG_ key. The class only exposes static string constants and cannot be instantiated.
 */
package com.sysavio.watchpoint.studio.external.jpf;

/**
 * Constants for jpf parameters in plugin descriptor XML files.
 *
 */
public final class PluginParameters {

	/**
	 * Private so the class is reached only through its static constants.
	 */
	private PluginParameters() {
	}

	public static final String SYSTEM_ID = "systemId";
	public static final String NAME = "name";
	public static final String CREATE_DATE = "createDate";
	public static final String DESCRIPTION = "description";

	public static final String COMMUNICATION = "communication";
	// messages
	public static final String MESSAGES = "messages";
	public static final String DEFAULT_PROTOCOL = "defaultProtocol";
	public static final String MESSAGE = "message";
	/**
	 * MESSAGE_NAME and MESSAGE_DESC hold the same strings as NAME and DESCRIPTION but are separate
	 * constants, so editing one leaves the other unchanged.
	 */
	public static final String MESSAGE_NAME = "name";
	public static final String MESSAGE_UID = "uid";
	public static final String MESSAGE_DESC = "description";
	public static final String MESSAGE_PROTOCOL = "protocol";

	public static final String ADAPTOR = "adaptor";
	public static final String ADAPTOR_DEFAULT = "default";
	public static final String ADAPTOR_MESSAGE_IDENTIFIER = "messageIdentifierClass";
	public static final String ADAPTOR_CUSTOM = "custom";
	public static final String ADAPTOR_CLASS = "class";
	public static final String ADAPTOR_SCOPE = "scope";
	/**
	 * Both scope values are lowercase spellings of ScopeDescriptor's APPLICATION and MESSAGE
	 * constants; ADAPTOR_MESSAGE_SCOPE is also the same string as MESSAGE.
	 */
	public static final String ADAPTOR_APPLICATION_SCOPE = "application";
	public static final String ADAPTOR_MESSAGE_SCOPE = "message";
	/**
	 * ADAPTOR_PARAMETERS, INITIALIZATION_PARAMETERS and HEARTBEAT_PARAMETERS all hold
	 * "init-params", just as the two strategy keys below share "strategyClass".
	 */
	public static final String ADAPTOR_PARAMETERS = "init-params";
	public static final String PARAMETER = "parameter";
	public static final String PARAMETER_KEY = "key";
	public static final String PARAMETER_VALUE = "value";

	public static final String MANAGEMENT = "management";
	public static final String CONNECTION_TYPE = "connectionType";
	/**
	 * Spelled exactly like the display names ResourceConnectionType gives URL, IP_PORT and EMAIL;
	 * keep the two in step when changing either.
	 */
	public static final String CONNECTION_TYPE_URL = "URL";
	public static final String CONNECTION_TYPE_IP = "IP/Port";
	public static final String CONNECTION_TYPE_EMAIL = "Email";
	public static final String INITIALIZATION = "initialization";
	public static final String INITIALIZATION_STRATEGY = "strategyClass";
	public static final String INITIALIZATION_PARAMETERS = "init-params";
	public static final String HEARTBEAT = "heartbeat";
	public static final String HEARTBEAT_CONNECTION_TYPE = "connectionType";
	public static final String HEARTBEAT_STRATEGY = "strategyClass";
	public static final String HEARTBEAT_PARAMETERS = "init-params";

	/**
	 * The RG_ keys are the resource-group fields that ResourceGroupExtensionParser copies into its
	 * descriptor.
	 */
	public static final String RG_IS_INTERNALLY_ACQUIRED = "isInternallyAcquired";
	public static final String RG_ALLOCATION_STRATEGY_CLASS = "allocationStrategyClass";
	public static final String RG_ACCESS_LEVEL = "accessLevel";
	public static final String RG_FUNCTIONAL_TYPE = "functionalType";
	public static final String RG_IMAGE_PATH = "imagePath";
}
