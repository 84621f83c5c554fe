package com.sysavio.watchpoint.studio.debugger.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * Tabs of the launch type "...debugger.launchConfigurationType.jpdl" (plugin.xml): the template
 * and its start variables, the source lookup of the template, and the common launch settings.
 */
public class TemplateLaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new TemplateLaunchMainTab(), new SourceLookupTab(), new CommonTab() });
	}
}
