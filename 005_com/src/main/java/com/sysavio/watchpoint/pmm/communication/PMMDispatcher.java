/*
 * Dispatcher that does not use a transport. Each message is handed to the PMMMessageService
 * registered in the default ServiceRegistry, and that service's reply is returned to the caller.
 */
package com.sysavio.watchpoint.pmm.communication;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;

public class PMMDispatcher extends AbstractDispatcher {

    /**
     * Constructor
     * @param conf
     * @param destination
     */
    public PMMDispatcher( IDispatcherConfiguration conf, IDestination destination ) {
        // The configuration and destination are only passed on to AbstractDispatcher.
        super(conf, destination );
    }

    /**
     * Send message to PMM.
     *
     * @param msg
     * @return
     * @throws DispatcherException
     */
    public IMessage send(IMessage msg) throws DispatcherException {

        // The service is looked up again on every send, so the instance registered at send time
        // receives the message.
        PMMMessageService messageService = ServiceRegistry.getDefault().lookup(PMMMessageService.class);
        return messageService.receive(msg);
    }

}
