package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Initialization strategy for the Anystream encoder
 */

public class AnystreamIS extends MessageSendingIS
{
    public static final String ACK_RESPONSE_PARAM = "isEncoding";
    public static final String SUCCESS_RESPONSE = "false";
    
    
    /**
     * Evaluates response from instance for successful initialization.
     * This method returns true if the response contains a param key == isEncoding
     * AND param key value == "false".
     * @param response message received back from encoder
     * @return result of response evaluation
     */
    @Override
    protected boolean isInitializationComplete(WorkflowMessage response){
        
        boolean isReady = false;
        // A missing parameter stays null, which the comparison below treats as not ready.
        String responseVal = response.getValue(ACK_RESPONSE_PARAM);
        if(responseVal != null){
            responseVal = responseVal.trim();
        }
        // The comparison ignores case, so "FALSE" also counts as ready; only a response saying the
        // encoder is not encoding counts as initialized.
        if("false".equalsIgnoreCase(responseVal)){
            isReady = true;
        }
        return isReady;
    }
    
}
