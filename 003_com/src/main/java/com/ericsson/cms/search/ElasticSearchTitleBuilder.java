/*
 * Builds a JSON search document for a title from its top-level attributes, the metadata collected
 * by walking its asset tree, and several derived arrays. createTitle first records the required
 * assets that lack an original file, then writes attributes and walks the assets. The walk fills
 * metadata, unparsable keys, content mappings, non-empty path flags and quick-search text, and
 * createTitle finally emits the collected lists as arrays. bld and missingFilesMap are recreated
 * per call, but the lists, the path set, the quick-search builder and the metadata collector are
 * created once per instance, so their entries accumulate across createTitle calls on the same
 * instance. updateTitle merges a new distributionStatus into an existing source map.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.QuickSearchStringBuilder;
import com.ericsson.cms.search.util.TitleUpdateUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.TimeCodeType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

/**
 * Builds the Elastic Search document for a title.
 */
public class ElasticSearchTitleBuilder
{
    
    private static Logger logger = Logger.getLogger(ElasticSearchTitleBuilder.class);
    
    private XContentBuilder bld;
    
    /**
     * Keys are emitted verbatim into the missingContent array whatever their Boolean value.
     * createTitle seeds them as "path(fileName)" with null values.
     */
    private Map<String, Boolean> missingFilesMap;
    
    /**
     * Keys of fields whose getParsable is false, emitted as the "unparsable" array.
     */
    private List<String> unparsableFields = new ArrayList<String>();
    /**
     * Entries of the form "fileName;assetId", one per content locator URI field.
     */
    private List<String> contentMapping = new ArrayList<String>();
    private QuickSearchStringBuilder quickSearchBuilder = new QuickSearchStringBuilder();
    
    /**
     * Partial xpaths already flagged true, so each prefix is written once per document.
     */
    private Set<String> notEmptyXpaths = new HashSet<String>();
    
    private ESMetadataFields metadataFields = new ESMetadataFields();
    

    
    /**
     * Create title.
     * 
     * @param titleType type of title
     * @param title Watchpoint title
     * @param requiresFileAssets asset paths that require an original file
     * @return the builder holding the title document
     * @throws Exception 
     */
    public XContentBuilder createTitle(ElasticSearchIndexType titleType, Title title, List<String> requiresFileAssets) throws Exception
    {
        if (title == null)
        {
            throw new IllegalArgumentException("Title is null.");
        }
        
        //initialize missing files
        missingFilesMap = new HashMap<String, Boolean>();
        // An asset is recorded only when a required-asset list was given, it lacks a usable
        // original file, and its path is listed. For example, path "PACKAGE/MOVIE" with content
        // file "a.mpg" becomes "PACKAGE/MOVIE(a.mpg)".
        for (Asset asset : title.getAllAssets(false))
        {
            if(requiresFileAssets != null && isMissingOriginalFile(asset) && requiresFileAssets.contains(asset.getPath()))
            {
                missingFilesMap.put(getMissingContent(asset), null);
            }
        }
        
        this.bld = XContentFactory.jsonBuilder();
        bld.prettyPrint();
        bld.startObject();
        
        // The arrays are written after addMetadataFields because the asset walk is what fills
        // them.
        addNonMetadataFields(titleType, title);
        
        addMetadataFields(title);
        
        addUnparsableField();
        
        addMissingContentField();
        
        addContentMapping();
        
        addQuickSearchField();
        
        bld.endObject();
        
        return bld;
    }

    /**
     * A null content file name gives "path()", and a null path becomes the text "null" through
     * String.valueOf.
     */
    private String getMissingContent(Asset asset)
    {
        String assetPath = asset.getPath();
        String missingFile = asset.getContentFileName() != null ? asset.getContentFileName() : "";
        
        logger.debug(new StringBuilder("Saving missing asset file to ElasticSearch: ").append(assetPath).append("(")
                .append(missingFile).append(")").toString());
        
        return new StringBuilder(String.valueOf(assetPath)).append("(").append(missingFile).append(")").toString();
        
    }

    private void addQuickSearchField() throws Exception 
    {
        bld.field("quickSearch", quickSearchBuilder.getQuickSearchString());
    }

    private void addUnparsableField() throws Exception 
    {
        if (unparsableFields == null || unparsableFields.isEmpty())
        {
            return;
        }
        
        bld.startArray("unparsable");
        for (String unParse : unparsableFields)
        {
            bld.value(unParse);
        }
        bld.endArray();
    }
    
    
    /**
     * Keys come from a HashMap, so the order of the missingContent array is unspecified.
     */
    private void addMissingContentField() throws Exception 
    {
        if (missingFilesMap == null || missingFilesMap.isEmpty())
        {
            return;
        }
            
        List<String> missingXpaths = new ArrayList<String>();
        for (Map.Entry<String, Boolean> missingFile : missingFilesMap.entrySet())
        {
            missingXpaths.add(missingFile.getKey());
        }
        
        if (missingXpaths.isEmpty())
        {
            return;
        }
        
        bld.startArray("missingContent");
        for (String path : missingXpaths)
        {
            bld.value(path);
        }
        bld.endArray();
    }
    
    private void addContentMapping() throws Exception
    {
        if (contentMapping == null || contentMapping.isEmpty())
        {
            return;
        }
        
        bld.startArray("contentMapping");
        for (String value : contentMapping)
        {
            bld.value(value);
        }
        bld.endArray();
    }

    /**
     * The distribution fields and the Group-derived series, season and referenced-title fields are
     * written only for the MASTER index type.
     */
    private void addNonMetadataFields(ElasticSearchIndexType titleType, Title title) throws Exception 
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
        
        if (title.getDocumentId() != null)
        {
            ElasticSearchUtil.addField(bld, "documentId", title.getDocumentId());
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
        
        if (title.getProcessingStatus() != null)
        {
            ElasticSearchUtil.addField(bld, "processingStatus", title.getProcessingStatus().toString());
        }
        
        if (titleType == ElasticSearchIndexType.MASTER)
        {
            if (title.getDistributionStatus() != null)
            {
                ElasticSearchUtil.addField(bld, "distributionStatus", title.getDistributionStatus());
            }
            
            if (title.getDistributionDate() != null)
            {
                ElasticSearchUtil.addField(bld, "distributionDate", title.getDistributionDate());
            }
            
            Asset rootAsset = title.getAsset();
            if (rootAsset != null && rootAsset instanceof Group)
            {
                Group rootGroup = (Group) rootAsset;
                if (rootGroup.getSeriesDocumentId() != null)
                {
                    ElasticSearchUtil.addField(bld, "seriesDocumentId", rootGroup.getSeriesDocumentId());
                }
                
                if (rootGroup.getSeasonAssetId() != null)
                {
                    ElasticSearchUtil.addField(bld, "seasonAssetId", rootGroup.getSeasonAssetId());
                }
                
                if (rootGroup.getReferencedTitleIds() != null && !rootGroup.getReferencedTitleIds().isEmpty())
                {
                    ElasticSearchUtil.addArray(bld, "referencedTitleIds", rootGroup.getReferencedTitleIds());
                }
            }
            
        }
        
     
    }

    /**
     * A null root asset makes processAsset return at once, but build still runs and writes
     * whatever the collector already holds.
     */
    private void addMetadataFields(Title title) throws Exception 
    {
        if (title == null)
        {
            return;
        }
        
        processAsset(title.getAsset());
        
        metadataFields.build(bld);
    }

    /**
     * Returns false only for a null asset or when some direct relation target is a File marked
     * original with a non-blank URL. A null relation list, or no such file, yields true. Deeper
     * descendants are not checked.
     */
    private boolean isMissingOriginalFile(Asset asset)
    {
        if (asset == null)
        {
            return false;
        }

        if (asset.getRelations() != null)
        {
            for (Relation r : asset.getRelations())
            {
                Asset childAsset = r.getTargetAsset();
                if (childAsset instanceof File)
                {
                    File fileAsset = (File) childAsset;
                    if (fileAsset.isOriginal() && fileAsset.getURL() != null && fileAsset.getURL().trim().length() > 0)
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    private void processAsset(Asset asset) 
    {
        if (asset == null)
        {
            return;
        }
        
        String assetPath = asset.getPath();

        
        // Matching ignores case, but the key keeps the path as given, for example
        // "/SERIES/SEASON/assetId" holding the asset id.
        if("SERIES/SEASON".equalsIgnoreCase(assetPath))
        {
            metadataFields.addField("/" + assetPath + "/assetId", asset.getId());
        }
        
        // The flag is recomputed only while it is null or false, so once an asset is found missing
        // its file, that result sticks.
        if (missingFilesMap.containsKey(assetPath))
        {
            Boolean value = missingFilesMap.get(assetPath);
            if (value == null || value == false)
            {
                missingFilesMap.put(assetPath, isMissingOriginalFile(asset));
            }
        }
        
        //now process the asset fields
        for (Field field : asset.getFields())
        {
            String key = ElasticSearchUtil.createElasticSearchKey(assetPath, field.getTtvXPath());
            
            if (field.getParsable())
            {
                processFieldForAdvancedSearch(asset, key, field);
                quickSearchBuilder.addField(field);
            }
            else
            {
                // Unparsable fields skip metadata, quick search and every derived handler. Only
                // their key is kept.
                unparsableFields.add(key);
            }
        }
        
        //recursively process this asset's relations
        for (Relation r : asset.getRelations())
        {
            processAsset(r.getTargetAsset());
        }
    }

    /**
     * The key must match exactly, ignoring case, and the value must be a Date or the cast throws.
     * Hours, minutes and seconds are read through the Date getters in the default time zone, so
     * 01:30:15 gives 15 + 1800 + 3600 = 5415. The value goes straight to bld during the walk,
     * before the collected metadata is written.
     */
    private void handleDuration(String key, Object typedValue) 
    {
        if ("/PACKAGE/TITLE/Fields/Duration/Duration".equalsIgnoreCase(key))
        {
            Date date = (Date) typedValue;
            
            int hours = date.getHours();
            int mins = date.getMinutes();
            int secs = date.getSeconds();
            
            long duration = secs + 60 * mins + 60 * 60 * hours;
            
            ElasticSearchUtil.addField(bld, "/PACKAGE/TITLE/durationSec", duration);
        }
    }


    private void handleTimeCode(String key, Object typedValue) 
    {
        if (key.contains("/TimeCode"))
        {
            TimeCodeType timecode = (TimeCodeType) typedValue;
            
            metadataFields.addField(key + "Float", timecode.getFloatValue());
        }
    }
    
    /**
     * Flags every ancestor prefix of the key as true, excluding the last segment. The key is
     * assumed to start with "/", since index 0 is skipped. "/PACKAGE/TITLE/Fields/Name" writes
     * "/PACKAGE", "/PACKAGE/TITLE" and "/PACKAGE/TITLE/Fields". These go to bld directly, ahead of
     * the collected metadata.
     */
    private void handleIsEmpty(String key) 
    {
        String[] paths = key.split("/");
        StringBuilder strBld = new StringBuilder();
        
        for (int i = 1; i < paths.length - 1; i++)
        {
            strBld.append("/");
            strBld.append(paths[i]);
            
            String partialXpath = strBld.toString();
            if (!notEmptyXpaths.contains(partialXpath))
            {
                notEmptyXpaths.add(partialXpath);
                ElasticSearchUtil.addField(bld, partialXpath, true);
            }
        }
    }
 
    /**
     * Only fields with exactly this xpath contribute. java.io.File.getName keeps the text after
     * the last separator, so "/media/a/movie.mp4" on an asset with id 42 gives "movie.mp4;42". Any
     * exception is logged at warn and the field is skipped.
     */
    private void handleContentMapping(Asset asset, Field field) 
    {
        try
        {
            if ("/Fields/Content/Locator/Uri".equals(field.getTtvXPath()))
            {
                java.io.File file = new java.io.File(field.getValue());
                String fileName = file.getName();
                
                String value = fileName + ";" + asset.getId();
                contentMapping.add(value);
            }
        }
        catch (Exception ex)
        {
            logger.warn("Could not proccess file name for content mapping.", ex);
        }
    }
    
    /**
     * Every parsable field passes through all four handlers. Each handler checks its own key or
     * xpath and does nothing for fields it does not match.
     */
    private void processFieldForAdvancedSearch(Asset asset, String key, Field field) 
    {
        Object typedValue = field.getTypedValue();
        metadataFields.addField(key, typedValue);
        
        handleDuration(key, typedValue);
        
        handleContentMapping(asset, field);
        
        handleTimeCode(key, typedValue);
        
        handleIsEmpty(key);
    }

    /**
     * Replaces only distributionStatus and returns the merged source, or null if the merge throws.
     */
    public Map<String, Object> updateTitle(Map<String, Object> oldSource, String distributionStatus)
    {
        Map<String, Object> newFields = new HashMap<String, Object>();
        
        newFields.put("distributionStatus", distributionStatus);
                
        try
        {
            return TitleUpdateUtil.updateSource(oldSource, newFields);
        }
        catch (Exception ex)
        {
            logger.error("Could not update title source", ex);
            return null;
        }
            
    }


}
