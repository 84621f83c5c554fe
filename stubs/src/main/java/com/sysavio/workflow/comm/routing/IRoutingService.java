/* Stand-in for the workflow engine's routing service interface (outside product): sends a message to
 * the workflow and returns the reply. */
package com.sysavio.workflow.comm.routing;

import com.sysavio.workflow.message.IMessage;

public interface IRoutingService {

    IMessage send(IMessage message) throws CommunicationException;
}
