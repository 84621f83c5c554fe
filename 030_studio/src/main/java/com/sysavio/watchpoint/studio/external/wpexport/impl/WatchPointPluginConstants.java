package com.sysavio.watchpoint.studio.external.wpexport.impl;

/**
 * Names of folders, files and plugin.xml parameters shared by the exporters; the parameter values
 * are the names the WatchPoint extension points expect, so changing one breaks plugins read by
 * that side.
 */
public final class WatchPointPluginConstants {
  
  /**************************************************
   * plug-in level definitions
   **************************************************/
  
  /* the identity of the default/TV Workflow WatchPoint extension point */
  public static final String PLUGIN_ID = "com.sysavio.workflow";
  
  /* the extension point ID used to define a resource type */
  public static final String EXTENSION_POINT_ID_RESOURCE_TYPE = "resourcetype";
  
  /* the extension point ID used to define a resource group */
  public static final String EXTENSION_POINT_ID_RESOURCE_GROUP = "resourcegroup";
  
  /* the name of the lib folder packaged within a plug-in */
  public static final String PLUGIN_LIB_FOLDER_NAME = "lib";
  
  /* the name of the classes folder packaged within a plug-in */
  public static final String PLUGIN_CLASS_FOLDER_NAME = "classes";
  
  /* the name of the resources folder packages within a plug-in */
  public static final String PLUGIN_RESOURCE_FOLDER_NAME = "resources";
  
  /**
   * Folder name for templates inside a plug-in.
   */
  public static final String TEMPLATE_FOLDER = "templates";
  
  /* the name of the node folder that contains the xml and gpd for nodes */
  public static final String PLUGIN_NODE_FOLDER = "node";
  
  /* the name of the file used by the system to define the plug-in meta-data */
  public static final String RESOURCE_TYPE_PLUGIN_FILE_NAME = "plugin.xml";
  
  /* the name of the ANT build file */
  public static final String RESOURCE_TYPE_BUILD_FILE_NAME = "build.xml";
  
  /* the name of the ANT build properties file */
  public static final String RESOURCE_TYPE_BUILD_PROPERTIES_FILENAME = "build.properties";
  

  
  /**************************************************
   * Resource Type extension definitions 
   *  (specific to the default/TV Workflow WatchPoint extension point)
   **************************************************/
  
  
  /** 
   * Resource Type Extension Definition 
   */
  
  public static final String RT_PARAM_SYSTEM_ID = "systemId";
  
  /**
   * Parameter names below repeat across sections because each is looked up under a different
   * parent parameter.
   */
  public static final String RT_PARAM_NAME = "name";
  
  public static final String RT_PARAM_CREATE_DATE = "createDate";
  
  public static final String RT_PARAM_DESCRIPTION = "description";
  
  
  
  /** 
   * Resource Type Communication Definition 
   */
  
  public static final String RT_PARAM_COMMUNICATION = "communication";
  
  /**
   * The validator reads "communication", "adaptor", "default", "custom", "messages", "message" and
   * "uid" as literals, so renaming these constants does not change what it checks.
   */
  public static final String RT_PARAM_MESSAGES = "messages";
  
  public static final String RT_PARAM_DEFAULT_PROTOCOL = "defaultProtocol";
  
  
  
  /** 
   * Message Definition
   */
  
  public static final String RT_PARAM_MESSAGE = "message";
  
  public static final String RT_PARAM_MESSAGE_NAME = "name";
  
  public static final String RT_PARAM_MESSAGE_UID = "uid";
  
  public static final String RT_PARAM_MESSAGE_DESCRIPTION = "description";
  
  public static final String RT_PARAM_MESSAGE_PROTOCOL = "protocol";
  
  
  
  /** 
   * Adaptor Definition
   */
  
  public static final String RT_PARAM_ADAPTOR = "adaptor";
  
  public static final String RT_PARAM_ADAPTOR_DEFAULT = "default";
  
  public static final String RT_PARAM_MESSAGE_IDENTIFIER = "messageIdentifierClass";
 
  public static final String RT_PARAM_ADAPTOR_CUSTOM = "custom";
  
  public static final String RT_PARAM_ADAPTOR_CLASS = "class";
  
  public static final String RT_PARAM_ADAPTOR_SCOPE = "scope";

    /**
     * Allowed values of the adaptor scope parameter.
     */
    public static final String RT_VALUE_ADAPTOR_SCOPE_APPLICATION = "application";

    public static final String RT_VALUE_ADAPTOR_SCOPE_MESSAGE = "message";
  
  public static final String RT_PARAM_ADAPTOR_PARAMETERS = "init-params";
  
  public static final String RT_PARAM_ADAPTOR_PARAMETER = "parameter";
  
  public static final String RT_PARAM_ADAPTOR_PARAMETER_KEY = "key";
  
  public static final String RT_PARAM_ADAPTOR_PARAMETER_VALUE = "value";
  
  
  
  /** 
   * Management Definition
   */
  
  public static final String RT_PARAM_MANAGEMENT = "management";
  
  public static final String RT_PARAM_CONNECTION_TYPE = "connectionType";
  
  
  
  /** 
   * Initialization Definition
   */
  
  public static final String RT_PARAM_INITIALIZATION = "initialization";
  
  public static final String RT_PARAM_INITIALIZATION_STRATEGY = "strategyClass";
  
  public static final String RT_PARAM_INITIALIZATION_PARAMETERS = "init-params";
  
  public static final String RT_PARAM_INITIALIZATION_PARAMETER = "parameter";
  
  public static final String RT_PARAM_INITIALIZATION_PARAMETER_KEY = "key";
  
  public static final String RT_PARAM_INITIALIZATION_PARAMETER_VALUE = "value";
  
  
  
  /** 
   * Heartbeat Definition
   */
  
  public static final String RT_PARAM_HEARTBEAT = "heartbeat";
  
  public static final String RT_PARAM_HEARTBEAT_CONNECTION_TYPE = "connectionType";
  
  public static final String RT_PARAM_HEARTBEAT_STRATEGY = "strategyClass";
  
  public static final String RT_PARAM_HEARTBEAT_PARAMETERS = "init-params";
  
  public static final String RT_PARAM_HEARTBEAT_PARAMETER = "parameter";
  
  public static final String RT_PARAM_HEARTBEAT_PARAMETER_KEY = "key";
  
  public static final String RT_PARAM_HEARTBEAT_PARAMETER_VALUE = "value";
 
  

  /**************************************************
   * Resource Group extension definitions
   *  (specific to the default/TV Workflow WatchPoint extension point)
   **************************************************/
  
  public static final String RG_PARAM_SYSTEM_ID = "systemId";

  public static final String RG_PARAM_NAME = "name";

  public static final String RG_PARAM_DESCRIPTION = "description";

  public static final String RG_PARAM_FUNCTIONAL_TYPE = "functionalType";

  /**
   * The protection key's name is written under the "accessLevel" parameter name.
   */
  public static final String RG_PARAM_PROTECTION_KEY = "accessLevel";

  public static final String RG_PARAM_INTERNALLY_ACQUIRED = "isInternallyAcquired";

  /**
   * Holds a class name, written only when non-blank.
   */
  public static final String RG_PARAM_ALLOCATION_STRATEGY = "allocationStrategyClass";

  // The name of the image file should be added to this
  // parameter if the resource group has an associated image.
  public static final String RG_PARAM_IMAGE_PATH = "imagePath";

  
  /** 
   * Node extension definitions 
   */
  
  public static final String XML_EXTENSION = ".xml";
  
  public static final String GPD_EXTENSION = ".gpd";
  
  public static final String JPDL_EXTENSION = ".jpdl";

  
  /* 
   * private constructor for utility class
   */
  private WatchPointPluginConstants() {}
}
