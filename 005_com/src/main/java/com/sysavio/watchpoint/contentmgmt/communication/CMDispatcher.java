/*
 * Dispatcher that sends content-management workflow messages in-process. It passes each message
 * straight to the registered CMMessageService and returns that service's reply as the dispatch
 * result.
 */
package com.sysavio.watchpoint.contentmgmt.communication;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;

public class CMDispatcher extends AbstractDispatcher
{
    public CMDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }

    @Override
    public IMessage send(IMessage msg) throws DispatcherException
    {
    	// The service is looked up on every send rather than kept in a field, so the message goes
    	// to whichever instance the default registry holds at that moment.
    	CMMessageService inboundService = ServiceRegistry.getDefault().lookup(
    			CMMessageService.class);
        return inboundService.receive(msg);
    }
}
