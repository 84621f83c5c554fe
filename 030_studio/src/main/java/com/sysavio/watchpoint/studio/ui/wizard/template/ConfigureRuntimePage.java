/*
 * Customises the jBPM designer's runtime configuration wizard page for the JBoss jBPM 3.1.1
 * runtime. The title goes to the base class constructor. Each override sets or returns one fixed
 * string, such as the download link text and target, the group label, and the name, location,
 * continue and error messages.
 */
package com.sysavio.watchpoint.studio.ui.wizard.template;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;

public class ConfigureRuntimePage extends org.jbpm.gd.jpdl.wizard.ConfigureRuntimePage {
	public ConfigureRuntimePage() {
		super("Configure JBoss jBPM 3.1.1 Runtime");
	}

	protected void setDownloadJbpmRuntimeLinkText(Link link) {
		// In an SWT Link, the text between the a tags is the clickable part, so here the whole
		// sentence is the link.
		link.setText("<a>Download the JBoss jBPM 3.1.1 package if you have none available yet.</a>");
	}
	protected String getDownloadJbpmRuntimeLinkUrl() {
		return "http://sourceforge.net/projects/jbpm/files/jBPM%203/jbpm-3.1.1/jbpm-3.1.1.zip/download";
	}
	protected void setLocateJbpmRuntimeGroupText(Group group) {
		group.setText("Locate a JBoss jBPM 3.1.1 Runtime");
	}
	protected String getEnterNameMessage() {
		return "Choose a name for the JBoss jBPM 3.1.1 Runtime, e.g. 'JBoss jBPM 3.1.1'";
	}
	protected String getEnterLocationMsg() {
		return "Enter or search a location for the JBoss jBPM 3.1.1 Runtime";
	}
	protected String getContinueMsg() {
		return "Press next to continue the project creation";
	}
	protected String getUnexistingLocationMsg() {
		return "This location does not exist";
	}
	protected String getInvalidLocationMsg() {
		return "This location does not contain a valid JBoss jBPM 3.1.1 runtime, please retry";
	}
}
