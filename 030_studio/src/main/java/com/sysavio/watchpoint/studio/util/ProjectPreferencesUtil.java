package com.sysavio.watchpoint.studio.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Reads the studio's settings stored with a project (project scope, node of the studio bundle).
 */
public class ProjectPreferencesUtil {

	private static final String PLUGIN_ID = "org.jbpm.gd.jpdl";

	public static String getProjectPreference(IProject project, String key, String defaultValue) {
		IEclipsePreferences node = new ProjectScope(project).getNode(PLUGIN_ID);
		return node != null ? node.get(key, defaultValue) : defaultValue;
	}
}

