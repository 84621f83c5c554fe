package com.sysavio.watchpoint.cms.util;

import java.io.File;

/**
 * Opens a folder or file made by the workflow to every user, so that the other services and
 * devices sharing the content folder can read and write it.
 */
public class FilePermissionUtility {

	private FilePermissionUtility() {
	}

	public static void setPermissions(File file) {
		file.setReadable(true, false);
		file.setWritable(true, false);
		if (file.isDirectory()) {
			file.setExecutable(true, false);
		}
	}
}
