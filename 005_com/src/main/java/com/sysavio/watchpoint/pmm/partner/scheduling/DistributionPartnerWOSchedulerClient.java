/*
 * Makes distribution partners available to the workflow scheduler. It lists the current user's
 * active distribution partners as schedulable entities, describes the parameter trees used for
 * filtering and work-order mapping, and builds an execution context for a partner on a given date.
 * getExecutionContext truncates that date to local midnight, then fetches approved schedules in
 * the partner's container context. It creates one action per title in each schedule, and each
 * action carries its schedule's Id and Date. Partner services are looked up from the registry on
 * every call rather than held in fields.
 */
package com.sysavio.watchpoint.pmm.partner.scheduling;

import com.ericsson.cms.scheduler.ActionContext;
import com.ericsson.cms.scheduler.ExecutionContext;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.Node;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DistributionPartnerWOSchedulerClient implements IWOSchedulerClient {

	/**
	 * Node names for the parameter trees; the keys built in getParameterReferenceValues,
	 * Schedule.Id and Schedule.Date, are these names joined with a dot.
	 */
	private final static String SCHEDULE = "Schedule";
	private final static String ID="Id";
	private final static String DATE="Date";

	public DistributionPartnerWOSchedulerClient() {
	}

	@Override
	public String getName() {
		return PartnerType.DISTRIBUTION.name();
	}

	@Override
	public String getDisplayName() {
		return "Distribution Partner";
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.scheduler.IWOSchedulerClient#getAllEntities()
	 */
	@Override
	public Map<Long, String> getAllEntities() {
		Map<Long, String> entities = new HashMap<Long, String>();

		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		Collection<Partner> partners = partnerManager.getAllActivePartnersForCurrentUser();
		if (partners != null) {
			for (Partner partner : partners) {
				// Partners of any other type are skipped, so the map holds only distribution
				// partners keyed by id.
				if (partner.getType() == PartnerType.DISTRIBUTION) {
					entities.put(partner.getId(), partner.getName());
				}
			}
		}
		
		return entities;
	}

	@Override
	public List<Node> getParametersForFilter() {
		List<Node> roots = new ArrayList<Node>();
		Node root = new Node(SCHEDULE);
		roots.add(root);
        Node ari = new Node(DATE);
        root.addChild(ari);

        return roots;
	}

	@Override
	public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) {
        List<Node> rootList = new ArrayList<Node>();
        // Partner parameters are always offered; the Schedule node is added only when titles are
        // involved, because only the per-title actions in getExecutionContext carry Schedule
        // values.
        rootList.add(Util.getPartnerParameters());
        if (associatedWithTitles) {
    		Node scheduleNode = new Node(SCHEDULE);
            rootList.add(scheduleNode);
            scheduleNode.addChild(new Node(DATE));
            scheduleNode.addChild(new Node(ID));
        }
		return rootList;
	}

	@Override
	public Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId) {
		// The id is unboxed here, so a null id throws NullPointerException.
		return Util.getPartnerParameterValues(associatedEntityId.longValue());
	}

	@Override
	public ExecutionContext getExecutionContext(Long associatedEntityId, String filterName, Date filterValue) {
		ExecutionContext ec = new ExecutionContext();
        ec.setCommonWOParams(Util.getPartnerParameterValues(associatedEntityId.longValue()));

		IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		long contextId = Util.getPartner(associatedEntityId).getContainerContextId();

		// Changes the caller's Date in place, so the search and the Schedule.Date value both use
		// midnight, and the caller sees the truncated time afterwards.
		setTimeToStartOfTheDay(filterValue);
		Map<Long, Set<Long>> scheduleTitlesMap = searchService.getApprovedPitchSchedules(contextId, filterValue);
		// With no approved schedules the context holds only the common partner parameters and no
		// actions.
		for (Map.Entry<Long, Set<Long>> mapEntry : scheduleTitlesMap.entrySet()) {
			Map<String, String> paramRefValues = getParameterReferenceValues(mapEntry.getKey(), filterValue);
			for (Long titleId : mapEntry.getValue()) {
	            ActionContext ac = new ActionContext();
	            ac.setTitleId(titleId);
	            // All titles of one schedule share the same parameter map instance.
	            ac.setWorkOrderMappingParams(paramRefValues);
	            ec.add(ac);
			}
		}

		return ec;
	}

	@Override
	public String getAssociationDescription(List<Long> associatedEntityIds) {
		String associationDescription = getName() + ": [";
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);

		// Counts only partners that were found, so ids with no partner are dropped without leaving
		// an extra separator; for ids [7, 9, 11] where 9 is unknown, the result is "DISTRIBUTION:
		// [name7, name11]".
		int count = 0;
		for (Long associatedEntityId : associatedEntityIds) {
			Partner partner = partnerManager.getPartner(associatedEntityId);

			if (partner != null) {
				count++;
				if (count > 1) {
					associationDescription += ", ";
				}
				String partnerName = partner.getName();
				associationDescription += partnerName;
			}
		}
		associationDescription += "]";
		return associationDescription;
	}

	private void setTimeToStartOfTheDay(Date date) {
		// Uses the default time zone. Milliseconds are cleared too, so 14:35:12.345 becomes
		// 00:00:00.000.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		date.setTime(calendar.getTimeInMillis());
	}

	private Map<String, String> getParameterReferenceValues(Long scheduleId, Date date) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("Schedule.Id", scheduleId.toString());
		values.put("Schedule.Date", Util.formatForWorkflow(date));
		return values;
	}

}
