/*
 * Builds a JSON search document for a title together with its distribution and tracking site
 * statuses, and patches an existing document's source map when those statuses change. createTitle
 * resets the quick-search accumulator, the metadata collector and the JSON builder, then writes
 * top-level title attributes and site status keys, walks the asset tree to gather parsable field
 * values, and finally appends a quick-search string whose tail holds the distribution failure
 * reason after a marker. Both updateTitle overloads build a map of changed status keys and merge
 * it into the old source through TitleUpdateUtil. Before merging, the distribution paths rewrite
 * the quick-search tail directly in the old map.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.QuickSearchStringBuilder;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.TitleUpdateUtil;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.TimeCodeType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

public class ElasticSearchSiteTitleBuilder 
{
    private static Logger logger = Logger.getLogger(ElasticSearchSiteTitleBuilder.class);
    private static final String ERR_COULD_NOT_UPDATE_TITLE_SOURCE = "Could not update title source";
    
    /**
     * Separates the accumulated quick-search text from the failure reason. updateQuickSearchValue
     * finds its last occurrence to decide where the old reason starts.
     */
    static final String FAILURE_REASON_MARKER = "FAILUREREASONMARKER";
    static final String ES_KEY_DIST_FAILURE_REASON = "distributionFailureReason";
    static final String ES_KEY_DIST_SITE_ID = "distributionSiteId";
    static final String ES_KEY_DIST_STATUS = "distributionStatus";
    static final String ES_KEY_DIST_STATUS_UPDATED_TIME = "distributionStatusUpdatedTime";
    static final String ES_KEY_DIST_STATUS_DETAIL = "distributionStatusDetail";
    static final String ES_KEY_QUICK_SEARCH = "quickSearch";
    
    /**
     * This is the document currently being written. It is replaced at the start of each
     * createTitle call and written by every add* helper, so those helpers only work after
     * createTitle has set it.
     */
    private XContentBuilder bld;
    /**
     * Gathers the title id and the parsable field values during a single createTitle call.
     */
    private QuickSearchStringBuilder quickSearchBuilder;
    
    /**
     * Collects metadata key/value pairs during the asset walk and writes them in one step through
     * build. createTitle reassigns it so entries from a previous title do not carry over.
     */
    private ESMetadataFields metadataFields = new ESMetadataFields();
    
    /**
     * Statuses may be null, in which case no site fields are written and the failure reason is
     * empty. The quick-search field is written last because it needs everything the earlier steps
     * fed into quickSearchBuilder. With an empty reason its value ends in the marker followed by a
     * single space.
     */
    public XContentBuilder createTitle(Title title, SiteStatusCollection statuses) throws Exception
    {
        if (title == null)
        {
            throw new IllegalArgumentException("Title is null.");
        }
        
        // These resets must run before any add* helper, since every helper writes into these
        // instances.
        quickSearchBuilder = new QuickSearchStringBuilder();
        metadataFields = new ESMetadataFields();
        
        this.bld = XContentFactory.jsonBuilder();
        bld.prettyPrint();
        bld.startObject();
        
        addNonMetadataFields(title, statuses);
        
        addMetadataFields(title);
        
        
        SiteStatusCollection.DistributionSiteStatusEntry distStatus = statuses != null ? statuses.getDistributionSiteStatus() : null;
        // A null failureReason inside the entry is passed on as is, and string concatenation in
        // updateQuickSearchValue turns it into the text "null".
        String failureReason = distStatus != null ? distStatus.failureReason : "";
        addQuickSearchField(failureReason);
        
        bld.endObject();
        
        return bld;
    }

    
    /**
     * The distribution entry is written twice: once under fixed distribution* keys and once under
     * per-site status and updated-time keys built from its site id. This lets it be queried the
     * same way as the tracking sites.
     */
    private void addSiteInfo(SiteStatusCollection statuses) 
    {
        if (statuses == null)
        {
            return;
        }

        SiteStatusCollection.DistributionSiteStatusEntry distStatus = statuses.getDistributionSiteStatus();
        if (distStatus != null)
        {
            ElasticSearchUtil.addField(bld, ES_KEY_DIST_SITE_ID, distStatus.siteId);
            ElasticSearchUtil.addField(bld, ES_KEY_DIST_STATUS, distStatus.status);
            ElasticSearchUtil.addField(bld, ES_KEY_DIST_STATUS_UPDATED_TIME, distStatus.statusUpdatedTime);
            ElasticSearchUtil.addField(bld, ES_KEY_DIST_STATUS_DETAIL, distStatus.statusDetail);
            ElasticSearchUtil.addField(bld, ES_KEY_DIST_FAILURE_REASON, distStatus.failureReason);
            
            String key = ElasticSearchUtil.createSiteStatusKey(distStatus.siteId);
            ElasticSearchUtil.addField(bld, key, distStatus.status);
            
            String keyUpdateTime = ElasticSearchUtil.createSiteStatusUpdatedTimeKey(distStatus.siteId);
            ElasticSearchUtil.addField(bld, keyUpdateTime, distStatus.statusUpdatedTime);
        }
        
        // Each tracking entry adds only the per-site key pair. Two entries with the same site id,
        // or one sharing the distribution site's id, write the same key into the object more than
        // once.
        List<SiteStatusCollection.TrackingSiteStatusEntry> list = statuses.getTrackingSiteStatuses();
        if (list != null && !list.isEmpty())
        {
            List<Integer> trackingSiteIds = new ArrayList<Integer>();
            for (SiteStatusCollection.TrackingSiteStatusEntry entry : list)
            {
                String key = ElasticSearchUtil.createSiteStatusKey(entry.siteId);
                ElasticSearchUtil.addField(bld, key, entry.status);
                
                String keyUpdateTime = ElasticSearchUtil.createSiteStatusUpdatedTimeKey(entry.siteId);
                ElasticSearchUtil.addField(bld, keyUpdateTime, entry.statusUpdatedTime);
                
                trackingSiteIds.add(entry.siteId);
            }
        }
    }


    

    private void addQuickSearchField(String failureReason) throws IOException 
    {
        // The quick-search string built in this call normally contains no marker yet, so the
        // marker and the reason are appended after it.
        bld.field(ES_KEY_QUICK_SEARCH, updateQuickSearchValue(quickSearchBuilder.getQuickSearchString(), failureReason));
    }
    
    
    /**
     * The id is always written and fed to quick search, and the other attributes only when they
     * are non-null. referencedTitleIds is written only for a Group root with a non-empty list.
     * Site status fields are written last, into the same object.
     */
    private void addNonMetadataFields(Title title, SiteStatusCollection statuses) 
    {
        ElasticSearchUtil.addField(bld, "id", title.getId());
        quickSearchBuilder.addTitleId(title.getId());
        
        if (title.getContentClassId() != null)
        {
            ElasticSearchUtil.addField(bld, "contentClassId", title.getContentClassId());
        }
        
        if (title.getPartnerId() != null)
        {
            ElasticSearchUtil.addField(bld, "partnerId", title.getPartnerId());
        }
        

        if (title.getStatus() != null)
        {
            ElasticSearchUtil.addField(bld, "status", title.getStatus().toString());
        }
        
        if (title.getOriginalId() != null)
        {
            ElasticSearchUtil.addField(bld, "originalId", title.getOriginalId());
        }
        
        if (title.getCreateDate() != null)
        {
            ElasticSearchUtil.addField(bld, "createDate", title.getCreateDate());
        }
        
        if (title.getLastModifiedTime() != null)
        {
            ElasticSearchUtil.addField(bld, "lastModifiedTime", title.getLastModifiedTime());
        }
        
        if (title.getRetirementDate() != null)
        {
            ElasticSearchUtil.addField(bld, "retirementDate", title.getRetirementDate());
        }
        
        Asset rootAsset = title.getAsset();
        if (rootAsset != null && rootAsset instanceof Group)
        {
            Group rootGroup = (Group) rootAsset;
            if (rootGroup.getReferencedTitleIds() != null && !rootGroup.getReferencedTitleIds().isEmpty())
            {
                ElasticSearchUtil.addArray(bld, "referencedTitleIds", rootGroup.getReferencedTitleIds());
            }
        }
            
        
        addSiteInfo(statuses); 
    }


    private void addMetadataFields(Title title) throws Exception 
    {
        if (title == null)
        {
            return;
        }
        
        Asset rootAsset = title.getAsset();
        if (rootAsset == null)
        {
            return;
        }
        
        
        // A root with no fields is flagged with "/PACKAGE" = true and is not walked, so fields of
        // its related assets are not indexed either.
        if (rootAsset.getFields() == null || rootAsset.getFields().isEmpty())
        {
            ElasticSearchUtil.addField(bld, "/PACKAGE", true);
        }
        else
        {
            processAsset(rootAsset);
            // Runs only after the whole walk, so every collected key is written in one batch.
            metadataFields.build(bld);
        }
    }
    

    /**
     * Walks the tree depth first. Keys combine the asset path with each field's xpath. Unparsable
     * fields are skipped entirely here. A null field or relation list would throw a
     * NullPointerException in the for-each loops.
     */
    private void processAsset(Asset asset) 
    {
        if (asset == null)
        {
            return;
        }
        
        String assetPath = asset.getPath();
        
        //now process the asset fields
        for (Field field : asset.getFields())
        {
            String key = ElasticSearchUtil.createElasticSearchKey(assetPath, field.getTtvXPath());
            
            if (field.getParsable())
            {
                processFieldForAdvancedSearch(key, field);
                quickSearchBuilder.addField(field);
            }
        }
        
        //recursively process this asset's relations
        for (Relation r : asset.getRelations())
        {
            processAsset(r.getTargetAsset());
        }
    }


    /**
     * Stores the typed value under its key, then adds a derived float for time codes.
     */
    private void processFieldForAdvancedSearch(String key, Field field) 
    {
        Object typedValue = field.getTypedValue();
        metadataFields.addField(key, typedValue);
        
        handleTimeCode(key, typedValue);
    }
    

    private void handleTimeCode(String key, Object typedValue) 
    {
        // Any key containing this text matches, so its value must be a TimeCodeType or the cast
        // throws. For example, "/PACKAGE/X/TimeCode" also produces "/PACKAGE/X/TimeCodeFloat".
        if (key.contains("/TimeCode"))
        {
            TimeCodeType timecode = (TimeCodeType) typedValue;
            
            metadataFields.addField(key + "Float", timecode.getFloatValue());
        }
    }

    
    /**
     * Returns null when the site type is null or unsupported, or when the merge throws.
     * DISTRIBUTION writes the per-site keys, the fixed distribution keys and a new quick-search
     * tail. TRACKING writes only the per-site keys. A null siteInfo throws before any check.
     */
    public Map<String, Object> updateTitle(Map<String, Object> oldSource, UpdateSiteStatusInfo siteInfo) 
    {
        if (siteInfo.siteType == null)
        {
        	logger.error("Site type is null");
            return null;
        }
        
        Map<String, Object> newFields = new HashMap<String, Object>();
        
        if (siteInfo.siteType == UpdateSiteStatusInfo.SiteType.DISTRIBUTION)
        {
            newFields.put(
                    ElasticSearchUtil.createSiteStatusKey(siteInfo.siteId),
                    siteInfo.status);
            
            newFields.put(
                    ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteInfo.siteId),
                    ElasticSearchUtil.processDate(siteInfo.statusUpdatedTime));
            
            newFields.put(ES_KEY_DIST_STATUS, siteInfo.status);
            newFields.put(ES_KEY_DIST_STATUS_UPDATED_TIME, ElasticSearchUtil.processDate(siteInfo.statusUpdatedTime));
            newFields.put(ES_KEY_DIST_STATUS_DETAIL, Integer.toString(siteInfo.statusDetail));
            newFields.put(ES_KEY_DIST_FAILURE_REASON, siteInfo.failureReason);
            
            // This mutates oldSource before the merge, so the caller's map holds the new
            // quick-search value even if updateSource then fails.
            updateQuickSearch(oldSource, siteInfo.failureReason);
            
            try
            {
                return TitleUpdateUtil.updateSource(oldSource, newFields);
            }
            catch (Exception ex)
            {
                logger.error(ERR_COULD_NOT_UPDATE_TITLE_SOURCE, ex);
                return null;
            }
        }
        else if (siteInfo.siteType == UpdateSiteStatusInfo.SiteType.TRACKING)
        {
            newFields.put(
                    ElasticSearchUtil.createSiteStatusKey(siteInfo.siteId),
                    siteInfo.status);
            
            newFields.put(
                    ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteInfo.siteId),
                    ElasticSearchUtil.processDate(siteInfo.statusUpdatedTime));
            
            try
            {
                return TitleUpdateUtil.updateSource(oldSource, newFields);
            }
            catch (Exception ex)
            {
                logger.error(ERR_COULD_NOT_UPDATE_TITLE_SOURCE, ex);
                return null;
            }
        }
        else
        {
        	logger.error("Unsupported site type: " + siteInfo.siteType);
            return null;
        }
    }
    
    /**
     * Leaves the source untouched when it has no quickSearch value. A stored value that is not a
     * String makes the cast throw.
     */
    private void updateQuickSearch(Map<String, Object> source, String failureReason) 
    {
        String oldQuickSearchValue = (String) source.get(ES_KEY_QUICK_SEARCH);
        if (oldQuickSearchValue == null)
        {
            return;
        }
        
        source.put(ES_KEY_QUICK_SEARCH, updateQuickSearchValue(oldQuickSearchValue, failureReason));
    }


    /**
     * The statuses, their distribution entry and the tracking list are all dereferenced without
     * checks, so each must be non-null. All changes are merged in a single updateSource call.
     */
    public Map<String, Object> updateTitle(Map<String, Object> oldSource, SiteStatusCollection statuses)
    {
        Map<String, Object> newFields = new HashMap<String, Object>();
        
        SiteStatusCollection.DistributionSiteStatusEntry distStatus = statuses.getDistributionSiteStatus();
        newFields.put(ES_KEY_DIST_STATUS, distStatus.status);
        newFields.put(
                ElasticSearchUtil.createSiteStatusKey(distStatus.siteId),
                distStatus.status);
        
        newFields.put(
                ElasticSearchUtil.createSiteStatusUpdatedTimeKey(distStatus.siteId),
                ElasticSearchUtil.processDate(distStatus.statusUpdatedTime));
        
        newFields.put(ES_KEY_DIST_STATUS_UPDATED_TIME, ElasticSearchUtil.processDate(distStatus.statusUpdatedTime));
        newFields.put(ES_KEY_DIST_STATUS_DETAIL, Integer.toString(distStatus.statusDetail));
        newFields.put(ES_KEY_DIST_FAILURE_REASON, distStatus.failureReason);
        
        updateQuickSearch(oldSource, distStatus.failureReason);
        
        // Tracking keys are put after the distribution ones, so a tracking site with the
        // distribution site's id overwrites its per-site status and updated time in this map.
        for (SiteStatusCollection.TrackingSiteStatusEntry site : statuses.getTrackingSiteStatuses())
        {
            newFields.put(ElasticSearchUtil.createSiteStatusKey(site.siteId), site.status);
            newFields.put(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(site.siteId), ElasticSearchUtil.processDate(site.statusUpdatedTime));
        }

        try
        {
            return TitleUpdateUtil.updateSource(oldSource, newFields);
        }
        catch (Exception ex)
        {
            logger.error(ERR_COULD_NOT_UPDATE_TITLE_SOURCE, ex);
            return null;
        }
    }

    
    /**
     * For "abc" with reason "X", the result is "abc FAILUREREASONMARKER X". Calling again with
     * reason "Y" finds the marker at index 4 and cuts at 4+19=23, giving "abc FAILUREREASONMARKER
     * Y". Using lastIndexOf keeps any earlier marker text inside field values intact.
     */
    private String updateQuickSearchValue(String oldQuickSearchValue, String failureReason) 
    {
        int markerIndex = oldQuickSearchValue.lastIndexOf(FAILURE_REASON_MARKER);
        if (markerIndex == -1)
        {
            return oldQuickSearchValue + " " + FAILURE_REASON_MARKER + " " + failureReason;
        }
        
        oldQuickSearchValue = oldQuickSearchValue.substring(0, markerIndex + FAILURE_REASON_MARKER.length());
        return oldQuickSearchValue + " " + failureReason;
    }

}
