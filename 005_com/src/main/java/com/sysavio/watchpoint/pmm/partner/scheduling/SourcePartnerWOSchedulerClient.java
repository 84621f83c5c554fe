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
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scheduler client for source partners; selects titles that planners of the partner schedule on
 * the filter date.
 */
public class SourcePartnerWOSchedulerClient implements IWOSchedulerClient {

	private static final String PLANNER = "Planner";
	private static final String ID = "Id";
	private static final String DATE = "Date";
	
	@Override
	public String getName() {
		 return PartnerType.SOURCE.name();
	}
	
	@Override
	public String getDisplayName() {
		return "Source Partner";
	}

	@Override
	public Map<Long, String> getAllEntities() {
		// get all available Source partners of current PMM user
		Map<Long, String> entities = new HashMap<Long, String>();
		IPartnerManagement partnerManager =
				ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		
		// Only active source partners visible to the current user are offered for association.
		Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
		if (partners != null) {
			for (Partner partner : partners) {
				if (partner.getType() == PartnerType.SOURCE) {
					entities.put( partner.getId(), partner.getName());
				}
			}
		}
		
		return entities;
	}

	@Override
	public List<Node> getParametersForFilter() {
		List<Node> roots = new ArrayList<Node>();

		// build the node structure for schedule parameters
		Node root = new Node(PLANNER);
		roots.add(root);
		
		// add the node for Schedule Date
		Node ari = new Node(DATE);
		root.addChild(ari);
		
		return roots;
	}

	@Override
	public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) {
		// The root list to be returned
		List<Node> rootList = new ArrayList<Node>();
				
		// build the partner parameters root
		rootList.add(Util.getPartnerParameters());

		// The planner Id and Date parameters exist only when the rule is tied to titles, since
		// they come from each planner.
		if (associatedWithTitles) {
			// build the node structure for schedule parameters
			// - this will be parent for Id and Date		
			Node scheduleNode = new Node(PLANNER);
			rootList.add(scheduleNode);
			
			// add the leaf parameters
			scheduleNode.addChild(new Node(DATE));
			scheduleNode.addChild(new Node(ID));
		}
		
		return rootList;
	}
	
	@Override
	public Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId) {
		return Util.getPartnerParameterValues(associatedEntityId.longValue());
	}
	
	@Override
	public ExecutionContext getExecutionContext(Long associatedEntityId, String filterName, Date filterValue) {
		ExecutionContext ec = new ExecutionContext();
		
		// Add common WO parameters of applicable partner. 
		Map<String, String> commonWOParams = Util.getPartnerParameterValues(associatedEntityId.longValue());
		
		ec.setCommonWOParams(commonWOParams);
	
		// Get Schedule Search service and find titles that are available on the filterValue Date
		IScheduleSearchService searchService =
				ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		
		// get the schedule date at start of day
		Util.setTimeToStartOfTheDay(filterValue);
		
		// Get list of Planner with List of TitleIds
		Map<Long, Set<Long>>  plannerTitlesMap = searchService.getPlanners(associatedEntityId, filterValue);
		
		// iterate
		for (Map.Entry<Long, Set<Long>> mapEntry : plannerTitlesMap.entrySet()) {
			
			// The reference values are computed once per planner and shared by every title action
			// of that planner.
			Map<String, String> paramRefValues = getParameterReferenceValues(mapEntry.getKey(), filterValue);
			
			for (Long titleId : mapEntry.getValue()) {
				ActionContext ac = new ActionContext();
				ac.setTitleId(titleId);
				ac.setWorkOrderMappingParams(paramRefValues);
				ec.add(ac);
			}
		}

		return ec;
	}
	
	@Override
	public String getAssociationDescription(List<Long> associatedEntityIds) {
		String associationDescription = getName() + ": [";
		
		IPartnerManagement partnerManager =
				ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		int count = 0;
		for (Long associatedEntityId : associatedEntityIds) {
			Partner partner = partnerManager.getPartner(associatedEntityId);
			if (partner != null) {
				// The count goes up only for partners found, so a missing partner adds no comma;
				// for ids [5, 7] with both found it reads "SOURCE: [A, B]".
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
		
	private Map<String, String> getParameterReferenceValues(Long plannerId, Date date) {
		Map<String, String> refValues = new HashMap<String, String>();
		// Keys are "Planner.Id" and "Planner.Date", matching the node path built for work order
		// mapping.
		refValues.put(PLANNER + "." + ID, plannerId.toString());
		refValues.put(PLANNER + "." + DATE, Util.formatForWorkflow(date));
		return refValues;
	}

}
