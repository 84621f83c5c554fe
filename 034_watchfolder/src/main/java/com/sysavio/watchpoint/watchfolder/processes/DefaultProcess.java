/*
 * Handles file-watcher events for a watched folder, acting only when a file is created. A created
 * entry is first checked to be a regular file. Next, two integer settings are read from
 * properties: a sleep interval and a maximum copy wait. The code then waits for the file copy to
 * finish before handing the file to prepareAndSendMessage. Any failed step is logged, passed to
 * handleFailure and ends processing early.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.watchpoint.watchfolder.util.WatchfolderProperties;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An implementation of the IProcess interface.
 */
public class DefaultProcess extends DefaultAbstractProcess {
	private static final Logger logger = Logger.getLogger(DefaultProcess.class);

	public DefaultProcess() {

	}

	/**
	 * @param parameterList
	 *            The parameterList to set.
	 */
	public DefaultProcess(Map<String, String> parameterList) {
		super(parameterList);
	}

	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());

		// If the file being processed is not regular file (e.g. directory, problem file), send a Failure call to Workflow
		if (!fileInfo.isFile()) {
			String errorMessage = "DefaultProcess can process regular files only. Received a non-regular "
					+ "file [File Type: " + fileInfo.getFileType() + "]: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage);
			handleFailure(errorMessage, fileInfo);
			return;
		}

		// Read the properties
		int threadSleepTime;
		int maxCopyTime;
		try {
			// A missing or non-numeric value makes Integer.parseInt throw, which the catch below
			// turns into a failure.
			threadSleepTime = Integer.parseInt(getProperty(THREAD_SLEEP_TIME));
			maxCopyTime = Integer.parseInt(getProperty(MAX_COPY_WAIT_TIME));
		} catch (Exception e) {
			// The catch takes any Exception, so errors from getProperty itself are handled the
			// same way as parse errors.
			String errorMessage = "Exception in reading the required properties [" + THREAD_SLEEP_TIME + ", "
					+ MAX_COPY_WAIT_TIME + "].";
			logger.error(errorMessage, e);
			handleFailure(errorMessage, fileInfo);
			return;
		}

		// Wait for the file copy to be completed
		ProcessUtil processUtil = ProcessUtil.newInstance();
		String filePath = fileInfo.getAbsolutePath();

		// A false result covers several causes, and the error message cannot tell them apart.
		if (!processUtil.waitTillFileCopyComplete(filePath, threadSleepTime, maxCopyTime)) {
			String errorMessage = "File not found or file access exception or timeout exceeded when waiting "
					+ "for file copy completion for: " + filePath;
			logger.error(errorMessage);
			handleFailure(errorMessage, fileInfo);
			return;
		}

		// Reached only when the entry is a regular file, both properties parsed and the copy wait
		// succeeded.
		prepareAndSendMessage(fileInfo);
	}

	public void fileDeleted(FileInfo fileInfo) {
		// Deletion events are only logged, with no message or failure sent.
		logger.info("File deleted event called for: " + fileInfo.getAbsolutePath());
	}

	public void fileUpdated(FileInfo fileInfo) {
		// Update events are only logged as well.
		logger.info("File updated event called for: " + fileInfo.getAbsolutePath());
	}
}
