/*
 * Holds localized label strings for the property sections; the NLS.initializeMessages call below
 * fills each public static field from the PropertiesMessages bundle entry whose key matches its
 * name.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import org.eclipse.osgi.util.NLS;

public class PropertiesMessages extends NLS 
{
	private static final String BUNDLE_NAME = "com.sysavio.watchpoint.studio.ui.properties.PropertiesMessages"; //$NON-NLS-1$
	
	public static String ResourceReuseSectionComposite_reuseCheckbox_label;
	public static String AssignNodeSectionComposite_template_variable_label;
	public static String AssignNodeSectionComposite_type_label;
	public static String AssignNodeSectionComposite_value_label;
	
	static 
	{
		NLS.initializeMessages(BUNDLE_NAME, PropertiesMessages.class);
	}
	
}
