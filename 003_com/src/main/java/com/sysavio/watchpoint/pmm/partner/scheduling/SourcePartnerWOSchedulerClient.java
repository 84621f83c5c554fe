/*
 * Offers source partners as schedulable entities, limited to active partners visible to the
 * current user. It provides a Planner > Date filter and Planner Date/Id work-order mapping
 * parameters. At execution it asks the schedule search service for the partner's planners on the
 * filter date and adds one ActionContext per title of each planner. Each action carries reference
 * values keyed "Planner.Id" and "Planner.Date". The same PLANNER, DATE and ID constants name both
 * the menu nodes and those keys, so they must stay in step. Common parameters come from the
 * associated partner id.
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
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Impl of IWOSchedulerClient that provides WorkOrder scheduling functionality for source partners.
 * Each Planner of a source partner defines a group of Titles; the filter is on the Planner Date.
 */
public class SourcePartnerWOSchedulerClient implements IWOSchedulerClient {
    private static final String PLANNER = "Planner";
    private static final String ID = "Id";
    private static final String DATE = "Date";
    /**
     * Shared across instances; it resolves the labels of the menu nodes from the "schedule"
     * messages.
     */
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("schedule");
    
    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduler.IWOSchedulerClient#getName()
     */
    public String getName(){
        return PartnerType.SOURCE.name();
    }
    
    public String getDisplayName(){
        return "Source Partner";
    }
    
    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduler.IWOSchedulerClient#getAllEntities()
     */
    public Map<Long, String> getAllEntities(){
    	// Keyed by partner id. An empty map, not null, is returned when there are no partners or
    	// none are SOURCE.
    	Map<Long, String> entities = new HashMap<Long, String>();
    	IPartnerManagement partnerManager = ServiceRegistry
                .getDefault().lookup(IPartnerManagement.class);
        Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
        if (partners != null) {
        	for(Partner partner : partners){
        		if(partner.getType() == PartnerType.SOURCE){
		        	entities.put(partner.getId(), partner.getName());
        		}
            }
        	return entities;
        }
        return entities;
    }
    
    public List<Node> getParametersForFilter(){
        List<Node> roots = new ArrayList<Node>();
        
        // The filter tree is a single Planner root with one Date child.
        Node root = new Node(PLANNER, messageUtil.getMessageValue("scheduleFieldSelector.Planner"));
        roots.add(root);
        
        Node ari = new Node(DATE, messageUtil.getMessageValue("scheduleFieldSelector.Planner.Date"));
        root.addChild(ari);
        
        return roots;
    }

    public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) {
        List<Node> rootList = new ArrayList<Node>();
        rootList.add(Util.getPartnerParameters());
        // Planner Date and Id become mappable only for work orders tied to titles; otherwise just
        // the partner parameters are offered.
        if (associatedWithTitles) {
            Node scheduleNode = new Node(PLANNER, messageUtil.getMessageValue("scheduleFieldSelector.Planner"));
            rootList.add(scheduleNode);
            
            scheduleNode.addChild(new Node(DATE, messageUtil.getMessageValue("scheduleFieldSelector.Planner.Date")));
            
            scheduleNode.addChild(new Node(ID, messageUtil.getMessageValue("scheduleFieldSelector.Planner.Id")));
        }
        return rootList;
    }

    public Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId) {
        // Unboxing means a null associatedEntityId throws NullPointerException.
        return Util.getPartnerParameterValues(associatedEntityId.longValue());
    }
    
    public ExecutionContext getExecutionContext(Long associatedEntityId, String filterName,
            Date filterValue) {        
        ExecutionContext ec = new ExecutionContext();
        ec.setCommonWOParams(Util.getPartnerParameterValues(associatedEntityId.longValue()));
        
        IScheduleSearchService searchService = ServiceRegistry
                .getDefault().lookup(IScheduleSearchService.class);
        
        // Runs before the search. Its result is not kept, and filterValue is then used both for
        // the planner lookup and for the Planner.Date reference values.
        Util.setTimeToStartOfTheDay(filterValue);
        // Maps planner id to that planner's title ids. The map is iterated without a null check,
        // so the service must return an empty map when nothing matches.
        Map<Long, Set<Long>> plannerTitlesMap = searchService.getPlanners(associatedEntityId, filterValue);
        
        for (Map.Entry<Long, Set<Long>> mapEntry : plannerTitlesMap.entrySet()) {
            // Built once per planner, and the same map instance is shared by every ActionContext
            // of that planner's titles.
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

    public String getAssociationDescription(
            List<Long> associatedEntityIds) {
        // The result has the form "SOURCE: [A, B]". Ids with no matching partner are skipped and
        // do not advance count, so no stray ", " is written.
        StringBuilder associationDescription = new StringBuilder(getName() + ": [");
        IPartnerManagement partnerManager = ServiceRegistry
                .getDefault().lookup(IPartnerManagement.class); 
        int count = 0;
        for (Long associatedEntityId : associatedEntityIds) {
            Partner partner = partnerManager.getPartner(associatedEntityId);            
            if (partner != null) {
                count++;
                if (count > 1) {
                    associationDescription.append(", ");
                }
                String partnerName = partner.getName();
                associationDescription.append(partnerName);
            }
        }
        associationDescription.append("]");
        return associationDescription.toString();
    }
    
    /**
     * Keys are PLANNER + "." + child name, which matches the mapping nodes. For example, planner
     * 42 yields {"Planner.Id": "42", "Planner.Date": the workflow-formatted date}.
     */
    private Map<String, String> getParameterReferenceValues(Long plannerId, Date date) {
        Map<String, String> refValues = new HashMap<String, String>();
        
        refValues.put(PLANNER + "." + ID, plannerId.toString());
        refValues.put(PLANNER + "." + DATE, Util.formatForWorkflow(date));
        return refValues;
    }
}
