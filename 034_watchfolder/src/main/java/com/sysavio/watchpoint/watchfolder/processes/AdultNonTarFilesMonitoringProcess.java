/*
 * Sends the adult asset-arrival-failure control message to the workflow for non-tar files found in
 * a watched folder; detection and the move to the failed folder come from the base class.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AdultNonTarFilesMonitoringProcess extends AbstractNonTarFilesMonitoringProcess {
    private static final Logger logger = Logger.getLogger(AdultNonTarFilesMonitoringProcess.class);
    
    private static final String ADULT_AAF_MESSAGE_UID = "AdultNonTarFilesMonitoringProcess.AdultAAFMessageUID";
    
    @Override
    protected void sendAssetArrivalFailure(final String errorMessage) {
        logger.info("Sending Adult Asset Arrival Failure message to Workflow");
        try {
            // The message UID and source URL are read from the watch-folder properties on each
            // send. Provider and package asset id are set to "Unknown" because only the error text
            // is available here.
            WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getWatchfolderProperty(ADULT_AAF_MESSAGE_UID)),
                    WorkflowMessage.MessageType.control);
            message.setSource(new HTTPDevice(getWatchfolderProperty(SOURCE_URL)));
            message.putValue("providerId", UNKNOWN_VALUE);
            message.putValue("packageAssetId", UNKNOWN_VALUE);
            message.putValue("error-message", errorMessage);

            Dispatcher.send(message);
            
        } catch (Exception e) {
            logger.error("Exception while sending Adult Asset Arrival Failure messsage to Workflow", e);
        }
    }
}
