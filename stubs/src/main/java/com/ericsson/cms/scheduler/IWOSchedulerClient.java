/* Stand-in for the work-order scheduler's client interface: a kind of entity (partner, schedule)
 * that jobs can be scheduled for, with its filter and work-order parameters. */
package com.ericsson.cms.scheduler;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IWOSchedulerClient {

    String getName();

    String getDisplayName();

    Map<Long, String> getAllEntities();

    List<Node> getParametersForFilter();

    List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles);

    Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId);

    ExecutionContext getExecutionContext(Long associatedEntityId, String filterName, Date filterValue);

    String getAssociationDescription(List<Long> associatedEntityIds);
}
