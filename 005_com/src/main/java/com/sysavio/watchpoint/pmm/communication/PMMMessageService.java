/*
 * PMM message service that passes a fixed XML configuration resource path to MessageService and
 * reports its own service name.
 */
package com.sysavio.watchpoint.pmm.communication;

import com.sysavio.watchpoint.communication.MessageService;

/**
 * PMM based message service.
 *
 */
public class PMMMessageService extends MessageService {
    private static final String CONFIGURATION_FILE = "com/sysavio/watchpoint/pmm/communication/messageconfigurationPMM.xml";

    /**
     * Default Constructor
     */
    public PMMMessageService() {
        super(CONFIGURATION_FILE);
    }

    @Override
    public String getServiceName() {
        // Fixed name that this service reports as its service name.
        return "PMM Message Service";
    }
}
