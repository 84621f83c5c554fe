/*
 * Scheduling client for the SELF partner type. It builds the filter menu from title metadata
 * options and takes work-order parameters from the first active partner whose type is SELF.
 * getExecutionContext splits a metadata filter name into an asset type and a field name, then
 * formats the date as yyyy-MM-dd. It searches for titles whose field equals that text and returns
 * one ActionContext per title, all sharing the partner's common parameters. The search service is
 * injected once per instance when the object is created.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelfPartnerWOSchedulerClient implements IWOSchedulerClient {
    private static final String FILTER_NAME_PREFIX = "$Title Metadata.";
    private static final String FILTER_NAME_SEPARATOR = ".";
    private static final String ASSET_TYPE_SEPARATOR = "/";
    
    /**
     * SimpleDateFormat is not thread-safe, so each call to getExecutionContext formats with its own
     * copy of this instance. The date-only pattern means any time of day in the filter value is ignored.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Injected during construction, so every call on this instance reuses the same proxy.
     */
    private ITitleSearchService searchService = (ITitleSearchService) InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local",
            ITitleSearchService.class);
    
    public String getName(){
        return PartnerType.SELF.name();
    }
    
    public String getDisplayName(){
        return "Self Partner";
    }
    
    /* (non-Javadoc)
     * @see com.ericsson.cms.scheduler.IWOSchedulerClient#getAllEntities()
     */
    public Map<Long, String> getAllEntities(){
    	// No selectable entities are offered for this client, so callers receive null rather than
    	// a map.
    	return null;
    }
    
    public List<Node> getParametersForFilter(){
        List<Node> roots = new ArrayList<Node>();
    	roots.add(new TitleMetadataOptionProvider().getJobRuleMenuOptions());
        return roots;
    }
    
    public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) {
        List<Node> rootList = new ArrayList<Node>();
        rootList.add(Util.getPartnerParameters());
        return rootList;
    }

    public Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId) {
        // associatedEntityId is ignored. The values always come from the SELF partner found by
        // getSelfPartner, which can be null.
        return Util.getPartnerParameterValues(getSelfPartner());
    }
    
    public ExecutionContext getExecutionContext(Long associatedEntityId, String filterName,
            Date filterValue) {        
        ExecutionContext ec = new ExecutionContext();
        ec.setCommonWOParams(Util.getPartnerParameterValues(getSelfPartner()));
        // filterName must start with the prefix, because substring does not check it. The dot is
        // escaped because split takes a regex. Example: "$Title Metadata.Movie.Poster.releaseDate"
        // becomes ["Movie", "Poster", "releaseDate"].
        String[] filterNamePartsArray = filterName.substring(FILTER_NAME_PREFIX.length()).split("\\" + FILTER_NAME_SEPARATOR);
        int numFilterNameParts = filterNamePartsArray.length;
        // The last part is the field, so the example gives xpath "releaseDate". With a single part
        // such as "$Title Metadata.x", both xpath and asset type are "x", because the loop below
        // does not run.
        String xpath = filterNamePartsArray[numFilterNameParts - 1];
        StringBuilder assetType = new StringBuilder(filterNamePartsArray[0]);
        // The middle parts are appended after the first with "/", so the example gives asset type
        // "Movie/Poster".
        for (int i = 1; i < numFilterNameParts - 1; i++) {
        	assetType.append(ASSET_TYPE_SEPARATOR);
        	assetType.append(filterNamePartsArray[i]);
        }
        
        List<String> metaValues = new ArrayList<String>();
        final String metaValue = ((DateFormat) DATE_FORMAT.clone()).format(filterValue);
        metaValues.add(metaValue);
        
        // A single-value EQUAL condition, so only titles whose field text exactly matches the
        // formatted day are returned.
        PredicateRightValue metaCond = new PredicateRightValue(xpath, assetType.toString(), 
        		FieldType.ASSET, metaValues, LogicalOperator.EQUAL, false);
        ExpValue condition = new ExpValue(metaCond);
        
        List<Long> titleIds = searchService.getTitleIds(condition);
        // When the search returns null, the context still carries the common parameters but has no
        // actions.
        if (titleIds != null) {
	        for (Long titleId : titleIds) {
	            ActionContext ac = new ActionContext();
	            ac.setTitleId(titleId);
	            ec.add(ac);
	        }
	        return ec;
        }
        return ec;
    }

    public String getAssociationDescription(
            List<Long> associatedEntityIds) {
        return getName();
    }

    /**
     * The partner service is looked up on every call. The result is the first active SELF partner
     * in iteration order, or null when the collection is null or holds none.
     */
    private Partner getSelfPartner() {
        IPartnerManagement partnerManager = ServiceRegistry
                .getDefault().lookup(IPartnerManagement.class);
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
