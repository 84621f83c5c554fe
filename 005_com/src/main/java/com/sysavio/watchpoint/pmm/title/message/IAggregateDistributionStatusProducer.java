/*
 * Service contract, named by SERVICE_NAME, for sending event and update messages about a master
 * title's aggregate distribution status.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.sysavio.workflow.core.service.Service;

public interface IAggregateDistributionStatusProducer extends Service {
    public final static String SERVICE_NAME = "aggregate.distribution.status.service";

    public void sendAggregateDistributionStatusEventMessage(Long masterTitleId);
   
    public void sendAggregateDistributionStatusUpdateMessage(Long masterTitleId);
}
