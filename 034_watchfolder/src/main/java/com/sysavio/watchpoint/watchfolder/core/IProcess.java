/*
 * Declares three callbacks, one each for a file being created, updated or deleted, each given a
 * FileInfo.
 */
package com.sysavio.watchpoint.watchfolder.core;

public interface IProcess {
	void fileCreated(FileInfo fileInfo);

	void fileUpdated(FileInfo fileInfo);

	void fileDeleted(FileInfo fileInfo);
}
