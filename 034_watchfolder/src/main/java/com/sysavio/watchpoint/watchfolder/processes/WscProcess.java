/*
 * Watch-folder process that waits until a created file has finished copying. It then turns JSON
 * metadata into an ADI file through WscContentHandler and reports every other file through the
 * inherited prepareAndSendMessage.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;

import java.util.Map;

import org.apache.log4j.Logger;

public class WscProcess extends DefaultAbstractProcess {

    private static final Logger logger = Logger.getLogger(WscProcess.class);

    private static final String FILE_EXTENSION_JSON = "JSON";
    /**
     * Key into the inherited parameterList; when it is absent, getProviderId returns null and
     * handle rejects the JSON with a ConfigurationException.
     */
    private static final String PROVIDER_ID = "messageParameter.providerId";

    public WscProcess() {
    }

    public WscProcess(final Map<String, String> parameterList) {
        super(parameterList);
    }

    @Override
    public void fileCreated(final FileInfo fileInfo) {
        logger.info("File created event called for: " + fileInfo.getAbsolutePath());
        try {
            // skip files whose copy operation has not completed yet
            if (!checkFileCopyComplete(fileInfo)) {
                return;
            }

            final String extension = fileInfo.getExtension();
            if (FILE_EXTENSION_JSON.equalsIgnoreCase(extension)) {
                // json metadata is transformed into an ADI file
                final String providerId = getProviderId();
                WscContentHandler.newInstance().handle(providerId, fileInfo);
            } else {
                // any other file is reported through a message
                prepareAndSendMessage(fileInfo);
            }
        } catch (final Exception ex) {
            // Every failure, that ConfigurationException included, ends here: it is logged and the
            // event handler returns normally.
            logger.error(String.format("WscProcess.fileCreated(): Exception occurred when processing file %s and exception is %s", fileInfo.getName(), ex));
        }
    }

    private String getProviderId() {
        return parameterList.get(PROVIDER_ID);
    }

}
