package com.sysavio.watchpoint.studio.external.wpexport.impl;

/**
 * Constants used in building a WatchPoint plugin descriptor.  Note that this class only exists to hold these
 * constants as if they were defined in an interface; there should be no framework for instantiating the class.
 */
public final class WatchPointPluginConstants {
	/*
	 * Plugin-related constants.
	 */

	/** JPF ID of the WatchPoint plugin for which these descriptors are being generated. */
	public static final String PLUGIN_ID = "com.sysavio.workflow";
	/** WatchPoint extension decriptor extension point ID used for resource types. */
	public static final String EXTENSION_POINT_ID_RESOURCE_TYPE = "resourcetype";
	/** WatchPoint extension decriptor extension point ID used for resource groups. */
	public static final String EXTENSION_POINT_ID_RESOURCE_GROUP = "resourcegroup";

	/** Name of the folder where plugin JAR files are placed. */
	public static final String PLUGIN_LIB_FOLDER_NAME = "lib";
	/** Name of the folder where custom adaptor classes are placed. */
	public static final String PLUGIN_CLASS_FOLDER_NAME = "classes";
	/** Name of the folder where resource icons and other occasional resources are placed. */
	public static final String PLUGIN_RESOURCE_FOLDER_NAME = "resources";

	/*
	 * ResourceType parameter-related constants.
	 */

	/* The following are basic attributes of a resource type. */

	/** Name given to the resource type's system ID in its JPF descriptor. */
	public static final String RT_PARAM_SYSTEM_ID = "systemId";
	/** Name given to the resource type's human-readable name in its JPF descriptor. */
	public static final String RT_PARAM_NAME = "name";
	/** Name given to the resource type's create date in its JPF descriptor. */
	public static final String RT_PARAM_CREATE_DATE = "createDate";
	/** Name given to the resource type's description in its JPF descriptor. */
	public static final String RT_PARAM_DESCRIPTION = "description";

	/* The following are attributes related to the resource type's full set of messages, as well as general
	 * communication. */

	/** Name given to the resource type's communication element in its JPF descriptor. */
	public static final String RT_PARAM_COMMUNICATION = "communication";
	/** Name given to the resource type's full set of messages in its JPF descriptor. */
	public static final String RT_PARAM_MESSAGES = "messages";
	/** Name given to the resource type's default protocol in its JPF descriptor. */
	public static final String RT_PARAM_DEFAULT_PROTOCOL = "defaultProtocol";

	/* The following are attributes related to a single message from within the broader set of messages. */

	/** Name given to a single message within a resource type's set of messages in its JPF descriptor. */
	public static final String RT_PARAM_MESSAGE = "message";
	/** Name given to a single message's human-readable name in its JPF descriptor. */
	public static final String RT_PARAM_MESSAGE_NAME = "name";
	/** Name given to a single message's unique identifier (i.e., UID) in its JPF descriptor. */
	public static final String RT_PARAM_MESSAGE_UID = "uid";
	/** Name given to a single message's description in its JPF descriptor. */
	public static final String RT_PARAM_MESSAGE_DESCRIPTION = "description";
	/** Name given to a single message's protocol in its JPF descriptor. */
	public static final String RT_PARAM_MESSAGE_PROTOCOL = "protocol";

	/* The following are attributes related to adaptors and message identification for a resource type. */

	/** Name given to the resource type's set of communication adaptor settings in its JPF descriptor. */
	public static final String RT_PARAM_ADAPTOR = "adaptor";
	/** Name given to a resource type's default adaptor settings in its JPF descriptor. */
	public static final String RT_PARAM_ADAPTOR_DEFAULT = "default";
	/** Name given to a resource type's message identifier class attribute in its JPF descriptor. */
	public static final String RT_PARAM_MESSAGE_IDENTIFIER = "messageIdentifierClass";
	/** Name given to a resource type's custom adaptor settings in its JPF descriptor. */
	public static final String RT_PARAM_ADAPTOR_CUSTOM = "custom";
	/** Name given to a resource type's custom adaptor class attribute in its JPF descriptor. */
	public static final String RT_PARAM_ADAPTOR_CLASS = "class";
	/** Name given to a resource type's custom adaptor scope attribute in its JPF descriptor. */
	public static final String RT_PARAM_ADAPTOR_SCOPE = "scope";
	/** Name given to a resource type's custom adaptor scope attribute in its JPF descriptor when the scope is defined
	 * to be "application." */
	public static final String RT_VALUE_ADAPTOR_SCOPE_APPLICATION = "application";
	/** Name given to a resource type's custom adaptor scope attribute in its JPF descriptor when the scope is defined
	 * to be "message." */
	public static final String RT_VALUE_ADAPTOR_SCOPE_MESSAGE = "message";
	/** Name given to a resource type's adaptor initialization parameters in its JPF descriptor. */
	public static final String RT_PARAM_ADAPTOR_PARAMETERS = "init-params";
	/** Name given to a single resource type adaptor initialization parameter in its JPF descriptor. */
	public static final String RT_PARAM_ADAPTOR_PARAMETER = "parameter";
	/** Subordinate name given to a single resource type adaptor initialization parameter key in its JPF descriptor. */
	public static final String RT_PARAM_ADAPTOR_PARAMETER_KEY = "key";
	/** Subordinate name given to a single resource type adaptor initialization parameter value in its JPF
	 * descriptor.*/
	public static final String RT_PARAM_ADAPTOR_PARAMETER_VALUE = "value";

	/* The following are attributes related to connection management for a resource type. */

	/** Name given to the resource type's set of connection management settings in its JPF descriptor. */
	public static final String RT_PARAM_MANAGEMENT = "management";
	/** Name given to the broad connection type for a resource type in its JPF descriptor. */
	public static final String RT_PARAM_CONNECTION_TYPE = "connectionType";

	/* The following are attributes related to initialization for a resource type. */

	/** Name given to the resource type's set of initialization settings in its JPF descriptor. */
	public static final String RT_PARAM_INITIALIZATION = "initialization";
	/** Name given to the resource type's initialization class in its JPF descriptor. */
	public static final String RT_PARAM_INITIALIZATION_STRATEGY = "strategyClass";
	/** Name given to a resource type's initialization parameters in its JPF descriptor. */
	public static final String RT_PARAM_INITIALIZATION_PARAMETERS = "init-params";
	/** Name given to a single resource type initialization parameter in its JPF descriptor. */
	public static final String RT_PARAM_INITIALIZATION_PARAMETER = "parameter";
	/** Subordinate name given to a single resource type initialization parameter key in its JPF descriptor. */
	public static final String RT_PARAM_INITIALIZATION_PARAMETER_KEY = "key";
	/** Subordinate name given to a single resource type initialization parameter value in its JPF descriptor. */
	public static final String RT_PARAM_INITIALIZATION_PARAMETER_VALUE = "value";

	/* The following are attributes related to a heartbeat for the resource type. */

	/** Name given to the resource type's set of heartbeat configuration settings in its JPF descriptor. */
	public static final String RT_PARAM_HEARTBEAT = "heartbeat";
	/** Name given to the resource type's heartbeat connection type in its JPF descriptor. */
	public static final String RT_PARAM_HEARTBEAT_CONNECTION_TYPE = "connectionType";
	/** Name given to a resource type's heartbeat class in its JPF descriptor. */
	public static final String RT_PARAM_HEARTBEAT_STRATEGY = "strategyClass";
	/** Name given to a resource type's heartbeat parameters in its JPF descriptor. */
	public static final String RT_PARAM_HEARTBEAT_PARAMETERS = "init-params";
	/** Name given to a single resource type heartbeat parameter in its JPF descriptor. */
	public static final String RT_PARAM_HEARTBEAT_PARAMETER = "parameter";
	/** Subordinate name given to a single resource type heartbeat parameter key in its JPF descriptor. */
	public static final String RT_PARAM_HEARTBEAT_PARAMETER_KEY = "key";
	/** Subordinate name given to a single resource type heartbeat parameter value in its JPF descriptor. */
	public static final String RT_PARAM_HEARTBEAT_PARAMETER_VALUE = "value";

	/*
	 * ResourceGroup parameter-related constants.
	 */

	/* The following are basic attributes of a resource group. */

	/** Name given to a resource group's system ID in its JPF descriptor. */
	public static final String RG_PARAM_SYSTEM_ID = "systemId";
	/** Name given to a resource group's human-readable name in its JPF descriptor. */
	public static final String RG_PARAM_NAME = "name";
	/** Name given to a resource group's description in its JPF descriptor. */
	public static final String RG_PARAM_DESCRIPTION = "description";
	/** Name given to a resource group's functional type in its JPF descriptor. */
	public static final String RG_PARAM_FUNCTIONAL_TYPE = "functionalType";
	/** Name given to a resource group's protection key in its JPF descriptor. */
	public static final String RG_PARAM_PROTECTION_KEY = "accessLevel";
	/** Name given to a resource group's internally-acquired flag in its JPF descriptor. */
	public static final String RG_PARAM_INTERNALLY_ACQUIRED = "isInternallyAcquired";
	/** Name given to a resource group's allocation strategy class in its JPF descriptor. */
	public static final String RG_PARAM_ALLOCATION_STRATEGY = "allocationStrategyClass";
	/** Name given to a resource group's core icon's image path in its JPF descriptor. */
	public static final String RG_PARAM_IMAGE_PATH = "imagePath";

	/** Private constructor placed on this class to prevent it from being instantiated.  No objects of this class should
	 * exist. */
	private WatchPointPluginConstants() {
		// Nothing is done here, since this class only holds constants.
	}
}
