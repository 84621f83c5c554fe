/*
 * Content-management message service whose behaviour comes from MessageService, configured from
 * its own configuration file and identified by a fixed service name.
 */
package com.sysavio.watchpoint.contentmgmt.communication;

import com.sysavio.watchpoint.communication.MessageService;

public class CMMessageService extends MessageService
{
    /**
     * Path handed to the MessageService constructor, which decides how the file is loaded.
     */
    private static final String CONFIGURATION_FILE = "com/sysavio/watchpoint/contentmgmt/communication/messageconfigurationCM.xml";

    public CMMessageService()
    {
        super(CONFIGURATION_FILE);
    }

    @Override
    public String getServiceName()
    {
        return "Content Management Message Service";
    }
}
