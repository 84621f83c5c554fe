package com.sysavio.watchpoint.studio.external.wpexport.impl;

/**
 *  List of constants used in the definition of the JPF plugin. 
 *
 */
public final class JPFConstants {

	/** The Public identifier used for DTD validation. */
	public static final String DOCTYPE_PUBLIC_ID = "-//JPF//Java Plug-in Manifest 1.0";
	
	/** The URI location of the DTD used for DTD validation; validation is not performed but this
	 * needs to be specified to complete the DOCTYPE declaration.
	 */
	public static final String DOCTYPE_SYSTEM_ID = "http://jpf.sourceforge.net/plugin_1_0.dtd";
	
	/** The PLUGIN element (XML root element). */
	public static final String ELEM_PLUGIN = "plugin";
	
	/** The ID attribute of the PLUGIN element. */
	public static final String ATTR_PLUGIN_ID = "id";
	
	/** Name of the version attribute of the PLUGIN element. */
	public static final String ATTR_PLUGIN_VERSION = "version";
	
	/** The REQUIRES element. */
	public static final String ELEM_REQUIRES = "requires";

	/** The IMPORT element. */
	public static final String ELEM_IMPORT = "import";

	/** The attribute identifying the plugin ID to add as dependent of the plugin. */
	public static final String ATTR_IMPORT_PLUGIN_ID = "plugin-id";
	
	/** The RUNTIME element. */
	public static final String ELEM_RUNTIME = "runtime";
	
	/** The LIBRARY element. */
	public static final String ELEM_LIBRARY = "library";

	/** The attribute identifying the type of the library to be added as part of the plugin. */
	public static final String ATTR_LIBRARY_TYPE = "type";

	/** The attribute specifying the path of the library relative to the plugin root directory. */
	public static final String ATTR_LIBRARY_PATH = "path";

	/** The attribute specifying the identifying the internal name of the library. */
	public static final String ATTR_LIBRARY_ID = "id";

	/** The LIBRARY/TYPE attribute value indicating that a code library is added. */
	public static final String VALUE_LIBRARY_TYPE_CODE = "code";
	
	/** The LIBRARY/TYPE attribute value indicating that a resource library is added. */
	public static final String VALUE_LIBRARY_TYPE_RESOURCE = "resources";

	/** The EXTENSION-POINT element. */
	public static final String ELEM_EXTENSION_POINT = "extension-point";
	
	/** The EXTENSION element. */
	public static final String ELEM_EXTENSION = "extension";
	
	/** The internal id that can be used for the extension (must be unique in the JPF plugin) */
	public static final String ATTR_EXTENSION_ID = "id";
	
	/** The ID of the plugin where the extension point resides. */
	public static final String ATTR_EXTENSION_PLUGIN_ID = "plugin-id";

	/** The ID of the extension point represented by this extension. */
	public static final String ATTR_EXTENSION_PLUGIN_POINT_ID = "point-id";

	/** The PARAMETER element. */
	public static final String ELEM_PARAMETER = "parameter";
	
	/** The identifier of the parameter. */
	public static final String ATTR_PARAMETER_ID = "id";

	/** The parameter value (inline), if the value is small enough (at most 300 characters, single line); 
	 * otherwise a VALUE element is added as value.
	 */
	public static final String ATTR_PARAMETER_VALUE = "value";

	/** The VALUE element. */
	public static final String ELEM_VALUE = "value";
	
	/**
	 * Private Constructor
	 */
	private JPFConstants() {
		// Nothing to do
	}

}
