/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the designer plug-in's log when the plug-in runs, else to standard error.
 */
public class Logger {

	public static void log(int severity, String message, Throwable exception) {
		Plugin plugin = Plugin.getDefault();
		if (plugin != null && plugin.getBundle() != null) {
			plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), IStatus.OK, message, exception));
		} else {
			System.err.println(message);
			if (exception != null) {
				exception.printStackTrace();
			}
		}
	}

	/** logs the status and, of a MultiStatus, each child (the reasons) */
	public static void log(IStatus status) {
		log(status.getSeverity(), status.getMessage(), status.getException());
		for (IStatus child : status.getChildren()) {
			log(child);
		}
	}

	public static void logInfo(String message) {
		log(IStatus.INFO, message, null);
	}

	public static void logError(String message, Throwable exception) {
		log(IStatus.ERROR, message, exception);
	}

	public static void logError(Throwable exception) {
		log(IStatus.ERROR, exception == null ? null : exception.getMessage(), exception);
	}
}

