/*
 * Asks the PMM service to nationalize and save a title in mode "INGESTED", passing the source
 * component, entity and id read trimmed from the message. The outcome is reported in an ack that
 * reuses the request's UID and key. On failure the ack carries "result" false and the service's
 * error message, cut to a bounded length; on success it carries only "result" true.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.NationalizeTitleInfo;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

public class NationalizeTitleMessageHandler implements MessageHandler
{
	private static final String TITLE_ID = "titleId";
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	private static final String SOURCE_ENTITY_NAME    = "sourceEntityName";
	private static final String SOURCEID              = "sourceId";
	
    /**
     * Longest error message passed on unchanged; trim shortens any longer one.
     */
    private final static int MAX_LENGTH = 1021;


	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.communication.config.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage srcMessage)
			throws PMMException, TitleValidationException
	{
        Util.validateRequired(srcMessage, TITLE_ID);
         
        IPMMService pmmService  = ServiceRegistry.getDefault().lookup(IPMMService.class);
        
        NationalizeTitleInfo info = pmmService.nationalizeAndSave(Util.getLongValue(srcMessage, TITLE_ID), "INGESTED",
        		Util.getStringValueTrimmed(srcMessage, SOURCE_COMPONENT_NAME),
        		Util.getStringValueTrimmed(srcMessage, SOURCE_ENTITY_NAME),
        		Util.getStringValueTrimmed(srcMessage, SOURCEID));

		
        WorkflowMessage resultMessage = new WorkflowMessage(srcMessage.getMessageUID(), 
        		srcMessage.getKey(), WorkflowMessage.MessageType.ack);
        
        if(!info.isSuccessfulNationalization()){

        	resultMessage.putValue("result", "false");
        	resultMessage.putValue("errorMessage", trim(info.getErrorMessage()));
        }
        else{
        	resultMessage.putValue("result", "true");
        }


        return resultMessage;
	}


	/**
	 * Null and messages of at most MAX_LENGTH characters are returned unchanged. A longer one
	 * keeps its first MAX_LENGTH - 1 characters plus "...", so a 1500-character message becomes
	 * 1020 characters plus the ellipsis, 1023 in all.
	 */
	private String trim(String errorMessage) {
		if (errorMessage != null && errorMessage.length() > MAX_LENGTH){
			errorMessage = errorMessage.substring(0, MAX_LENGTH - 1) + "...";
		}
		return errorMessage;
	}

}
