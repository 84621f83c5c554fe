/*
 * Holds localized UI strings. When this class loads, NLS fills each public static String field
 * from the properties bundle, matching each key to the field of the same name.
 */
package com.sysavio.watchpoint.studio.ui;

import org.eclipse.osgi.util.NLS;

public class UI extends NLS {
	private UI(){}
	/**
	 * Base name of the properties files that hold the strings. Each field here needs a key with
	 * exactly its name in those files.
	 */
	private static final String BUNDLE_NAME = "com.sysavio.watchpoint.studio.ui.ui"; //$NON-NLS-1$
	
	public static String ExportDestinationTab_status_invaliddirectory;
	public static String ExportSelectDirPage_Browse;
	public static String ExportSelectDirPage_Directory;
	public static String ExportSelectDirPage_ExportLabel;
	public static String ExportSelectDirPage_InvalidName;
	public static String ExportSelectDirPage_NonExistent;
	public static String ExportSelectDirPage_NotFolder;
	public static String ExportSelectDirPage_PublishLocation;
	public static String ExportSelectDirPage_SelectFolder;
	public static String PreferencePage_Location;
	public static String PreferencePage_ExportImage;
	public static String PreferencePage_AutoExportResourceGroup;
	
	public static String Exportpage_ExportImage;
	public static String ExportPage_AutoExportResourceGroup;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, UI.class);
	}
	/**
	 * These fields are declared after the static block but are still filled. They have no
	 * initializers, so their position does not reset the values that NLS sets by reflection.
	 */
	public static String PreferencePage_MessageDispatcherClass;
	public static String PreferencePage_MessageHandlerClass;
	public static String PreferencePage_DeploymentKey;
	public static String PreferencePage_Title;
	public static String ExportSelectDirPage_Empty;
}
