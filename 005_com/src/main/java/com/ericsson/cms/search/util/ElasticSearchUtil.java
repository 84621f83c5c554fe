package com.ericsson.cms.search.util;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.predicate.PredicateBuilderDate;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.TimeCodeType;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.search.SearchHit;

/**
 * Static helpers that map search columns to Elasticsearch field keys, turn search hits into result
 * rows, pick index names and format values for indexing.
 */
public class ElasticSearchUtil 
{
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(ElasticSearchUtil.class));

    // Index Names
    public static final String INDEX_MASTER_TITLES  = "master_titles";
    public static final String INDEX_SITE_TITLES    = "site_titles";
    public static final String INDEX_SERIES_TITLES  = "series_titles";
    public static final String INDEX_SEASONS        = "seasons";
    
    public static final String KEY_DIST_SITE_ID             = "distributionSiteId";
    public static final String SEARCH_FIELD_STATUS = "status";
    public static final String SEARCH_FIELD_UPDATE_TIME = "statusUpdateTime";
    public static final String FIELD_PATH_DISTRIBUTION_STATUS = "distributionStatus";
    public static final String FIELD_PATH_DISTRIBUTION_STATUS_UPDATED_TIME = "distributionStatusUpdatedTime";


    private static final String DEFAULT_DATA_TYPE_STRING = "string";

    /**
     * The 'Z' is literal text, so the pattern itself does no zone conversion; getUtcDateFormat
     * converts to UTC before formatting.
     */
    private static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final DateTimeFormatter utcDateFormatter = DateTimeFormatter.ofPattern(UTC_DATE_FORMAT);

    private ElasticSearchUtil() 
    {
        // Default constructor.
    }

    /**
     * Create the ElasticSearch field key/path using the asset path and the field path. 
     * If the field path is a custom field then create the ES path in the form
     * "&lt;assetPath&gt;/CustomFields/&lt;name&gt;".
     *   
     * @param assetPath The asset path.
     * @param fieldPath The field path.
     */
    public static String createElasticSearchKey(String assetPath, String fieldPath) 
    {
        // With no asset path the field path is returned unchanged, even a custom field path.
        if (assetPath == null || assetPath.isEmpty())
        {
            return fieldPath;
        }      

        // The asset path is upper-cased and given a leading slash, e.g. "title" with
        // "/Fields/Name" gives "/TITLE/Fields/Name". The field path keeps its case.
        assetPath = assetPath.toUpperCase();
        if(assetPath.startsWith("/") == false)
        {
            assetPath = "/" + assetPath;
        }        
        
        String path = null;

        // The field path must not be null once an asset path is given.
        if (fieldPath.startsWith("/Fields/CustomFields"))
        {
            int idx1 = fieldPath.indexOf('[');
            int idx2 = fieldPath.indexOf(']');
            // A custom field path without a well-ordered "[...]" pair yields a null key.
            if (idx1 <= 0 || idx2 <= idx1) 
            {
                return path;
            }

            // Skip past the text: [@name=
            String name = fieldPath.substring(idx1 + 7, idx2);

            // E.g. "/Fields/CustomFields/CustomField[@name=Genre]" under asset "title" gives
            // "/TITLE/CustomFields/Genre"; getDataType rebuilds the expression from this form.
            path = assetPath + "/CustomFields/" + name;
        }
        else 
        {
        	if(fieldPath != null && fieldPath.indexOf('@') >= 0) // strip '@' tokens, e.g. "/AssetState/@uiStatus"
        	{
        		fieldPath = fieldPath.replace("@", "");
        	}
            path = assetPath + fieldPath; 
        }

        return path;
    }
    
    /**
     * E.g. site 7 gives "/siteStatus/7".
     */
    public static String createSiteStatusKey(int siteId)
    {
    	return "/siteStatus/" + siteId;
    }
    
    public static String createSiteStatusUpdatedTimeKey(int siteId)
    {
    	return "/siteStatus/" + siteId + "/updatedTime";
    }
    
    /**
     * Creates the ES field info list from List<SearchColumn>
     */
    public static List<SearchParameters.FieldInfo> buildFieldKeys(List<SearchColumn> columns)
    {
    	// Null columns give an empty list. Columns with a null field path are skipped, so the
    	// result can be shorter than the input.
    	List<SearchParameters.FieldInfo> list = new ArrayList<>();
    	if (columns == null)
    	{
    		return list;
    	}
    	
    	for (SearchColumn column : columns) 
        {
    		String fieldPath = getFieldPath(column);
    		if(fieldPath == null) {
    			continue;
    		}
    		
            String assetPath = column.getSectionType();
            
            SearchParameters.FieldInfo field = new SearchParameters.FieldInfo();
            field.setKey(createElasticSearchKey(assetPath, fieldPath));
            field.setDataType(column.getDataType());
            list.add(field);
        } 

        return list;
    }

    /**
     * Only SITE-typed columns are remapped. "status" is matched case-sensitively, while
     * "statusUpdateTime" is matched ignoring case.
     */
    private static String getFieldPath(SearchColumn column){
        if(SEARCH_FIELD_STATUS.equals(column.getFieldName()) && FieldType.SITE == column.getFieldType()){
            return FIELD_PATH_DISTRIBUTION_STATUS;
        }else if(SEARCH_FIELD_UPDATE_TIME.equalsIgnoreCase(column.getFieldName()) && FieldType.SITE == column.getFieldType()){
            return FIELD_PATH_DISTRIBUTION_STATUS_UPDATED_TIME;
        }
        return column.getFieldName();
    }
    
    /**
     * Creates an ES field info collection for searching site/distribution status.
     * The site status column is mapped to the status key of the given site.
     */
    public static List<SearchParameters.FieldInfo> buildFieldKeys(List<SearchColumn> columns, int siteId)
    {
    	// Unlike the single-argument overload, only the status column is remapped, to the per-site
    	// key. Update time columns keep their own name.
    	List<SearchParameters.FieldInfo> list = new ArrayList<>();
    	if (columns == null)
    	{
    		return list;
    	}
    	
    	for (SearchColumn column : columns) 
        {
    		String fieldPath = column.getFieldName();
    		
    		if (SEARCH_FIELD_STATUS.equals(column.getFieldName()) && 
    			FieldType.SITE == column.getFieldType())
    		{
    			// Replace with site status field path
    			fieldPath = createSiteStatusKey(siteId);
    		}
    		
    		if(fieldPath == null) {
    			continue;
    		}
    		
            String assetPath = column.getSectionType();
            
            SearchParameters.FieldInfo field = new SearchParameters.FieldInfo();
            field.setKey(createElasticSearchKey(assetPath, fieldPath));
            field.setDataType(column.getDataType());
            list.add(field);
        } 

        return list;
    }
    
    /**
     * Parses the SearchHit to create the TitleSearchResult.SearchRow
     * 
     * @param searchFields The field list which matches the search document.
     * @param searchHit The raw hit data from ElasticSearch.
     * 
     * @return The data row.
     */
    public static TitleSearchResult.SearchRow createSearchRow(
    		List<SearchParameters.FieldInfo> searchFields,
    		SearchHit searchHit)
    {
        if (searchHit == null) 
        {
        	throw new IllegalArgumentException("SearchHit is null");
        }

        // Get the title id.
        long titleId = 0;
        try 
        {
            // The hit id must parse as a long; otherwise this fails with a RuntimeException.
            titleId = Long.parseLong(searchHit.getId());
        }
        catch (Exception ex) 
        {
            throw new RuntimeException("Invalid title id " + searchHit.getId(), ex);
        }

        List<Object> values = new ArrayList<>();
        // Null search fields give a row with the title id and no values.
        if (searchFields == null) 
    	{
            return new TitleSearchResult.SearchRow(titleId, values);
        }

        Map<String, Object> sourceMap = searchHit.getSourceAsMap();

        // Maintain ordering of value list using the search fields list.
        for (SearchParameters.FieldInfo searchField : searchFields) 
        {
        	// Detect the special property title id by name "id".
            if ("id".equals(searchField.getKey())) 
            {
                // The "id" key is filled from the hit id as a String, never from the source map.
                values.add(searchHit.getId());
                continue;
            }

            Object hitValues = sourceMap.get(searchField.getKey());

            Object value = processField(searchField, hitValues);
            values.add(value);
        }

        return new TitleSearchResult.SearchRow(titleId, values);
    }
    
    private static Object processField(SearchParameters.FieldInfo searchField, Object hitValue) 
    {
    	// A missing field becomes "", so each value stays at the index of its search field.
    	if (hitValue == null)
    	{
    		return "";
    	}
    	
    	// Multi-valued fields become a list of strings, each formatted by the field's data type.
    	if (hitValue instanceof List)
    	{
    		List<String> list = new ArrayList<>();
    		
    		for (Object obj : (List<?>)hitValue)
    		{
    			String value = processValue(obj, searchField.getDataType());
    			list.add(value);
    		}
    		
    		return list;
    	}
    	else
    	{
    		return processValue(hitValue, searchField.getDataType());
    	}
    }
    
    private static String processValue(Object value, String dataType)
    {
        String strValue;
        // Formatting time
        if ("time".equalsIgnoreCase(dataType)) 
        {
            strValue = value.toString();
            Date date = PredicateBuilderDate.parseElasticSearchDateString(strValue);
            if(date != null)
            {
            	strValue = GlobalDateFormatUtil.formatTime(date, "HH:mm:ss");
            }
        }
        // Formatting date
        else if ("date".equals(dataType)) 
        {
            strValue = value.toString();
            Date date = PredicateBuilderDate.parseElasticSearchDateString(strValue);
            if(date != null)
            {
            	strValue = GlobalDateFormatUtil.formatDateTime(date, "yyyy-MM-dd HH:mm:ss");
            }
        } 
        // Default behaviour for non time formatting data type values
        else 
        {
            strValue = value.toString();
        }
        
        return strValue;
    }

    /**
     * Returns the data type of the existing field.
     * 
     * @param esPath The Elasticsearch field path.
     * 
     * @return The data type. The "string" value is returned if a data type could not be found for the given field.
     */
    public static String getDataType(String esPath) 
    {
        if (esPath == null) 
        {
            return null;
        }

        // Covers property values 
        int idx = esPath.indexOf("/Fields/");
        // idx > 0 requires text, such as an asset path, before "/Fields/". A path that starts with
        // it falls through to the later checks.
        if (idx > 0) 
        {
            // Get the title path.
            String fieldPath = esPath.substring(idx);

            DataTypeMappingReader dataTypeMapping = DataTypeMappingReader.getInstance(); 
            String dataType = dataTypeMapping.determineDataType(fieldPath);

            return dataType == null ? DEFAULT_DATA_TYPE_STRING : dataType;
        }

        // Covers custom field values
        idx = esPath.indexOf("/CustomFields/");
        if (idx > 0) 
        {
            // Get the name.
            String customFieldName = esPath.substring(idx + "/CustomFields/".length());			

            // Build the custom field expression path
            String fieldPath = "/CustomFields/CustomField[@name=" + customFieldName + "]/@value";

            DataTypeMappingReader dataTypeMapping = DataTypeMappingReader.getInstance();
            String dataType = dataTypeMapping.determineDataType(fieldPath);

            return dataType == null ? DEFAULT_DATA_TYPE_STRING : dataType;
        }

        // Covers created date , update time
        if ("createDate".equals(esPath)
                || "lastModifiedTime".equals(esPath)) 
        {
            return "date";
        }

        return DEFAULT_DATA_TYPE_STRING;
    }

    /**
     * Utility method to determine ES TitleType from Title instance 
     */
    public static ElasticSearchIndexType getTitleType(Title title) throws Exception
    {
        if(title == null)
        {
            throw new IllegalArgumentException("Title is null.");
        }

        // Distribution versions always have originalTitleId
        if(title.getOriginalId() == null)
        {
            Asset root = title.getAsset();

            // Title with no originalId must have root asset
            if(root == null)
            {
                String msg = "Title root asset is NULL for titleId = " + title.getId();
                throw new Exception(msg);
            }

            String rootAssetType = root.getAssetType();
            if("SERIES".equalsIgnoreCase(rootAssetType))
            {
                 return ElasticSearchIndexType.SERIES;

            }
            else if("PACKAGE".equalsIgnoreCase(rootAssetType))
            {
                return ElasticSearchIndexType.MASTER;
            }
            else
            {
                String msg = "Could not determine title type for titleId = " + title.getId();
                logger.error(msg);
                throw new Exception(msg);
            }
        }

        return ElasticSearchIndexType.SITE;
    }

    public static Object processDate(Object value)
    {
        if(value == null)
            return null;

        // A Date is written without a zone marker. All other values pass through unchanged.
        if(value instanceof java.util.Date)
            return GlobalDateFormatUtil.formatDateTime((java.util.Date)value, "yyyy-MM-dd'T'HH:mm:ss.SSS");

        return value;
        
    }

    /**
    *
    * This method is for converting the TimeCodeType field to 
    * String. 
    * @param value
    * @return Object
    */
    public static Object processTimeCodeType(Object value) {
       if(value == null)
           return null;

       if(value instanceof TimeCodeType)
           return Objects.toString(value); 

       return value;

    }
    
    /**
     * Add field to XContentBuilder, without checking field.
     * @param key
     * @param value
     */
    public static void addField(XContentBuilder bld, String key, Object value)
    {
    	// A null value leaves the field out of the document. Failures are logged, not rethrown.
    	if(value == null)
    	{
    		return;
    	}
    	
    	try
    	{
    		bld.field(key, processDate(value));
    	}
    	catch(Exception ex)
    	{
    		logger.error("Cannot add field", ex);
    	}
    }

    /**
    *
    *This is the utility method for handling an array list 
    * @param bld
    * @param key
    * @param list
    *
    */
   public static void addArray(XContentBuilder bld, String key, List list) 
   {
       try { 
           bld.startArray(key);

           // Only TimeCodeType elements are converted here. Dates are not passed through
           // processDate, unlike addField.
           try {
               for (Object value : list) 
                   bld.value(processTimeCodeType(value));
           } finally {
               bld.endArray();
           }
       } 
       catch(Exception ex) {
           logger.error("Cannot add field", ex);
       }

   } 
    
    public static String getElasticSearchIndexName(ElasticSearchIndexType indexType)
    {
    	if (indexType == null)
    	{
    		throw new IllegalArgumentException("ElasticSearchIndexType is NULL.");
    	}
    	
    	switch(indexType)
    	{
    	case MASTER:
    		return ElasticSearchUtil.INDEX_MASTER_TITLES;
    	case SITE:
    		return ElasticSearchUtil.INDEX_SITE_TITLES;
    	case SERIES:
    		return ElasticSearchUtil.INDEX_SERIES_TITLES;
    	case SEASON:
    		return ElasticSearchUtil.INDEX_SEASONS;
    	}
    	
    	// Reached only for a constant not listed above.
    	return null;
    }
    
    public static String getElasticSearchIndexName(CriteriaMode criterMode)
    {
    	// There is no SEASON mapping for criteria modes. A null mode makes the switch throw
    	// NullPointerException.
    	switch(criterMode)
    	{
    	case MASTER:
    		return ElasticSearchUtil.INDEX_MASTER_TITLES;
    	case SITE:
    		return ElasticSearchUtil.INDEX_SITE_TITLES; 
    	case SERIES:
    		return ElasticSearchUtil.INDEX_SERIES_TITLES;
    	default:
    		throw new IllegalArgumentException("Invalid CriteriaMode : " + criterMode);
    	}
    }

    /**
     * Converts the java.util.Date object to UTC date format.
     * NOTE: java.time.LocalDateTime and java.time.format.DateTimeFormatter classes have been used for date conversion.
     * 
     * @param date as java.util.Date
     * @return UTC date format string
     */
    public static String getUtcDateFormat(Date date) {
        // The date must not be null. It is shifted to UTC first, so the literal 'Z' is accurate.
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.of("UTC")).format(utcDateFormatter);
    }
}
