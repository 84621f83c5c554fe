/*
 * Schedules work orders for the self partner. The filter menu comes from the title metadata option
 * provider, and work order parameters come from the active partner of type SELF.
 * getExecutionContext strips the filter prefix and splits the rest into an asset type path and an
 * xpath. It then formats the date as yyyy-MM-dd, searches for titles whose metadata equals it, and
 * adds one action context per title id found.
 */
package com.sysavio.watchpoint.pmm.partner.scheduling;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.scheduler.ActionContext;
import com.ericsson.cms.scheduler.ExecutionContext;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.Node;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Scheduler client of the self partner; selects the titles whose metadata date
 * named by the filter equals the filter value.
 */
public class SelfPartnerWOSchedulerClient implements IWOSchedulerClient {

	/* Asset type and xpath separated by . */
	private static final String FILTER_NAME_PREFIX = "$Title Metadata.";
	private static final String FILTER_NAME_SEPARATOR = ".";
	/**
	 * Joins the middle parts of a filter name into a slash path that names the asset type.
	 */
	private static final String ASSET_TYPE_SEPARATOR = "/";
	
	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance is synchronized on it.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Looked up once, when each instance is built, under the name given here.
	 */
	private ITitleSearchService searchService = (ITitleSearchService) InjectionUtil.injectInstance(
			"cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
	
	
	@Override
	public String getName() {
		 return PartnerType.SELF.name();
	}
	
	@Override
	public String getDisplayName() {
		return "Self Partner";
	}
	
	@Override
	public Map<Long, String> getAllEntities() {
		// no title association so this must not be implemented
		return null;
	}

	@Override
	public List<Node> getParametersForFilter() {
		List<Node> roots = new ArrayList<Node>();

		roots.add(new TitleMetadataOptionProvider().getJobRuleMenuOptions());
		
		return roots;
	}

	@Override
	public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) {
		
		// build the partner parameters root

		List<Node> rootList = new ArrayList<Node>();
		rootList.add(Util.getPartnerParameters());
		
		return rootList;
	}

	@Override
	public Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId) {
		// The entity id is not used; values come from the self partner, which getSelfPartner
		// returns as null when no active SELF partner exists.
		return Util.getPartnerParameterValues(getSelfPartner());
	}

	@Override
	public ExecutionContext getExecutionContext(Long associatedEntityId, String filterName, Date filterValue) {
		
		ExecutionContext ec = new ExecutionContext();
		
		// Add common WO parameters of self partner.
		ec.setCommonWOParams(Util.getPartnerParameterValues(getSelfPartner()));
		
		// Precondition: filterName begins with the prefix; only the prefix's length is cut off,
		// and the text itself is not checked.
		filterName = filterName.substring(FILTER_NAME_PREFIX.length());
		
		// split takes a regular expression, so the dot separator is escaped.
		String[] filterNamePartsArray = filterName.split("\\" + FILTER_NAME_SEPARATOR);
		int numFilterNameParts = filterNamePartsArray.length;
		
		// Example: "A.B.C" gives xpath C and asset type A/B, while a name with no dot gives the
		// whole text as both xpath and asset type.
		String xpath = filterNamePartsArray[numFilterNameParts - 1];
		String assetType = filterNamePartsArray[0];
		for (int i=1; i<numFilterNameParts-1; i++) {
			assetType += ASSET_TYPE_SEPARATOR + filterNamePartsArray[i]; 
		}
		
		List<String> metaValues = new ArrayList<String>();
		String metaValue;
		synchronized (DATE_FORMAT) {
			metaValue = DATE_FORMAT.format(filterValue);
		}
		metaValues.add(metaValue);
		
		// A single EQUAL predicate on the asset field at that xpath, compared against the
		// formatted date string.
		PredicateRightValue metaCond = new PredicateRightValue(
				xpath,
				assetType, 
		 		FieldType.ASSET, 
				metaValues,                     
				LogicalOperator.EQUAL, 
				false);                               
		
		ExpValue condition= new ExpValue(metaCond);

		List<Long> titleIds = searchService.getTitleIds(condition);
		
		// A null search result leaves the context holding only the common parameters.
		if (titleIds != null) {
			
			for (Long titleId : titleIds) {
				ActionContext ac = new ActionContext();
				ac.setTitleId(titleId);
				ec.add(ac);
			}
		}
		
		return ec;
	}
	
	@Override
	public String getAssociationDescription(List<Long> associatedEntityIds) {
		return getName();
	}
	
	/**
	 * Returns the first active partner of type SELF, in the order the collection yields them.
	 * Returns null when the list is null or holds no such partner.
	 */
	private Partner getSelfPartner() {
		IPartnerManagement partnerManager =
				ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		
		Collection<Partner> partners = partnerManager.getAllActivePartners();
		if (partners != null) {
			for (Partner partner : partners) {
				if (partner.getType() == PartnerType.SELF) {
					return partner;
				}
			}
		}
		
		return null;
	}
	
}
