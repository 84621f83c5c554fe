/*
 * Supplies the non-adult form of the asset-arrival-failure notice for non-TAR monitoring. It sends
 * a control WorkflowMessage whose UID comes from the
 * NonAdultNonTarFilesMonitoringProcess.AAFMessageUID property and whose source is the SourceURL
 * property. Provider and package ids are set to Unknown and the error text is attached. Any
 * exception while building or dispatching the message is logged and not rethrown.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class NonAdultNonTarFilesMonitoringProcess extends AbstractNonTarFilesMonitoringProcess
{
    // Logger
	private static final Logger logger = Logger.getLogger(NonAdultNonTarFilesMonitoringProcess.class);

	//Watchfolder property names
	private static final String AAF_MESSAGE_UID = "NonAdultNonTarFilesMonitoringProcess.AAFMessageUID";

	@Override
	protected void sendAssetArrivalFailure(String errorMessage) {
		logger.info("Sending Asset Arrival Failure message to Workflow");
		try {
			WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getWatchfolderProperty(AAF_MESSAGE_UID)), WorkflowMessage.MessageType.control);
			message.setSource(new HTTPDevice(getWatchfolderProperty("SourceURL")));
			message.putValue("providerId", "Unknown");
			message.putValue("packageAssetId", "Unknown");
			message.putValue("error-message", errorMessage);
			Dispatcher.send(message);
		}
		catch(Exception e) {
			logger.error("Exception while sending Asset Arrival Failure messsage to Workflow", e);
		}

	}
}
