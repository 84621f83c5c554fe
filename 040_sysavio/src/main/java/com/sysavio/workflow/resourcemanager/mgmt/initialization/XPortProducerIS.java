package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This class implements the Initialization Sequence for an XPort Producer.
 */
public class XPortProducerIS extends MessageSendingIS {
    /** the name of the ACK message response param */
    public static final String ACK_RESPONSE_PARAM = "isEncoding";

    /** the 'success' value of the ACK message response param */
    public static final String SUCCESS_RESPONSE = "false";

    /**
     * Checks the value of the 'isEncoding' response param to ensure it is set
     * to 'false' (indicating it is not already encoding). If it is set to
     * 'false' this method will return true, otherwise false.
     * 
     * @param response
     *            the WorkflowMessage containing the xPort producer response.
     * @return true if not already encoding, false otherwise.
     */
    protected boolean isInitializationComplete(WorkflowMessage response) {
        boolean isReady = false;
        String responseVal = response.getValue(ACK_RESPONSE_PARAM);

        // A missing isEncoding param stays null and equalsIgnoreCase then returns false, so the
        // producer counts as not ready.
        if (responseVal != null) {
            // Surrounding whitespace is dropped, so " FALSE " still matches.
            responseVal = responseVal.trim();
        }

        // is the producer reporting that it is not encoding?
        if (SUCCESS_RESPONSE.equalsIgnoreCase(responseVal)) {
            // Ready only when the producer reports it is not already encoding; any other value,
            // including "true", keeps initialization pending.
            isReady = true;
        }
        return isReady;
    }
}
