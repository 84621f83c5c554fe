/*
 * Handles a request to nationalize a title and save it, passing the fixed mode string "TARGETED"
 * to the PMM service. It also passes the source component, entity and id, each read trimmed from
 * the message. The service's outcome is reported in an ack that reuses the request's UID and key,
 * with a "result" of "true" or "false". Exceptions from the service propagate to the caller
 * instead of becoming a false result.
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

public class LocalizeTitleMessageHandler implements MessageHandler
{
	/**
	 * Only TITLE_ID is checked as required; the three source values are read and passed on without
	 * any check.
	 */
	private static final String TITLE_ID = "titleId";
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	private static final String SOURCE_ENTITY_NAME    = "sourceEntityName";
	private static final String SOURCEID              = "sourceId";

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.communication.config.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage srcMessage)
			throws PMMException, TitleValidationException
	{
        Util.validateRequired(srcMessage, TITLE_ID);
         
        IPMMService pmmService  = ServiceRegistry.getDefault().lookup(IPMMService.class);
        
        NationalizeTitleInfo info = pmmService.nationalizeAndSave(Util.getLongValue(srcMessage, TITLE_ID), "TARGETED",
        		Util.getStringValueTrimmed(srcMessage, SOURCE_COMPONENT_NAME),
        		Util.getStringValueTrimmed(srcMessage, SOURCE_ENTITY_NAME),
        		Util.getStringValueTrimmed(srcMessage, SOURCEID));

		
        WorkflowMessage resultMessage = new WorkflowMessage(srcMessage.getMessageUID(), 
        		srcMessage.getKey(), WorkflowMessage.MessageType.ack);
        
        // On failure the service's error message is copied as returned, with no length limit.
        if(!info.isSuccessfulNationalization()){

        	resultMessage.putValue("result", "false");
        	resultMessage.putValue("errorMessage", info.getErrorMessage());

        }
        else{
        	resultMessage.putValue("result", "true");

        }


        return resultMessage;
	}

}
