package com.ericsson.cms.search.util;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.predicate.PredicateBuilderDate;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.search.SearchHit;

/**
 * Class responsible for formatted data, based on the different types used in ElasticSearch.
 *
 */
public class ElasticSearchUtil {

    /** The logger */
    private static Logger logger = Logger.getLogger(ElasticSearchUtil.class);

    /** The MASTER index name */
    public static final String INDEX_MASTER_TITLES = "master_titles";

    /** The SITE index name */
    public static final String INDEX_SITE_TITLES = "site_titles";

    /** The SERIES index name */
    public static final String INDEX_SERIES_TITLES = "series_titles";

    /** The SEASON index name */
    public static final String INDEX_SEASONS = "seasons";

    /** The default data type name if the one is not specified */
    private static final String DEFAULT_DATA_TYPE_STRING = "string";

    /**
     * Private constructor.
     */
    private ElasticSearchUtil() {
    }

    /**
     * Creates the ElasticSearch key from the passed field path
     *
     * @param assetPath the asset part of the XPath
     * @param fieldPath the field part of the XPath
     * @return the key
     */
    public static String createElasticSearchKey(final String assetPath, String fieldPath) {
        // With no asset part the field path is returned untouched, including any '@' characters,
        // so it must already be a complete key.
        if (assetPath == null || assetPath.isEmpty()) {
            // fieldPath should be a full XPath.
            return fieldPath;
        }

        // The asset part is upper-cased and given a leading slash, so "title" and "/TITLE" both
        // give "/TITLE" as the key prefix.
        String assetPathUpper = assetPath.toUpperCase();
        if (!assetPathUpper.startsWith("/")) {
            assetPathUpper = new StringBuilder("/").append(assetPathUpper).toString();
        }

        // We do not want full partial xpaths for custom fields.
        String path = null;

        // Custom field keys collapse to "<ASSET>/CustomFields/<name>", dropping the rest of the
        // XPath; getDataType rebuilds the full XPath from that short form.
        if (fieldPath.startsWith("/Fields/CustomFields")) {
            int idx1 = fieldPath.indexOf('[');
            int idx2 = fieldPath.indexOf(']');
            if (idx1 > 0 && idx2 > idx1) {
                // Skips the seven characters "[@name=" after the opening bracket, so
                // "/Fields/CustomFields/CustomField[@name=Genre]/@value" yields "Genre". The
                // bracket must sit past index 0 and the closing bracket after it, or path stays
                // null and null is returned.
                String name = fieldPath.substring(idx1 + 7, idx2);
                // [@name=
                path = new StringBuilder(assetPathUpper).append("/CustomFields/").append(name).toString();
            }
        } else {
            // Strip out any '@' characters in the path.
            if (fieldPath != null && fieldPath.indexOf('@') >= 0) {
                fieldPath = fieldPath.replace("@", "");
            }
            // Field paths are appended as they are, so a non-custom field path is expected to
            // start with '/'; "/Fields/Name" under asset "title" becomes "/TITLE/Fields/Name".
            path = new StringBuilder(assetPathUpper).append(fieldPath).toString();
        }
        return path;
    }

    /**
     * Create a site status key for a specific site id.
     *
     * @param siteId the id of the site
     * @return the Search key.
     */
    public static String createSiteStatusKey(int siteId) {
        // For site 12 this gives "/siteStatus/12"; buildFieldKeys(columns, siteId) uses it as the
        // field path for the site status column.
        return new StringBuilder("/siteStatus/").append(siteId).toString();
    }

    /**
     * Create a site status updated time key for a specific site id.
     *
     * @param siteId the id of the site
     * @return the Search key.
     */
    public static String createSiteStatusUpdatedTimeKey(int siteId) {
        // For site 12 this gives "/siteStatus/12/updatedTime".
        return new StringBuilder("/siteStatus/").append(siteId).append("/updatedTime").toString();
    }

    /**
     * Build ElasticSearch key fields from SearchColumn instances.
     *
     * @param columns The search criteria columns.
     * @return the key field list.
     */
    public static List<SearchParameters.FieldInfo> buildFieldKeys(List<SearchColumn> columns) {

        // A null column list gives an empty list rather than null, so callers can iterate the
        // result directly.
        List<SearchParameters.FieldInfo> list = new ArrayList<>();
        if (columns == null) {
            return list;
        }

        for (SearchColumn column : columns) {
            String fieldPath = column.getFieldName();
            String assetPath = column.getSectionType();

            // Columns without a field name are skipped, so the result can be shorter than the
            // input and positions do not line up one to one.
            if (fieldPath == null) {
                continue;
            }

            SearchParameters.FieldInfo field = new SearchParameters.FieldInfo();
            field.setKey(createElasticSearchKey(assetPath, fieldPath));
            field.setDataType(column.getDataType());
            list.add(field);
        }

        return list;
    }

    /**
     * Build ElasticSearch key fields from SearchColumn instances, mapping the SITE status column to the site status key.
     *
     * @param columns The search criteria columns.
     * @param siteId The id of the site.
     * @return the key field list.
     */
    public static List<SearchParameters.FieldInfo> buildFieldKeys(List<SearchColumn> columns, int siteId) {

        List<SearchParameters.FieldInfo> list = new ArrayList<>();
        if (columns == null) {
            return list;
        }

        for (SearchColumn column : columns) {
            String fieldPath = column.getFieldName();

            // The site status column is swapped for the per-site key before the null check, so
            // this column is kept even though the site id decides its path.
            if ("status".equals(column.getFieldName()) && column.getFieldType() == FieldType.SITE) {
                // Use the special site status xpath.
                fieldPath = createSiteStatusKey(siteId);
            }

            String assetPath = column.getSectionType();

            if (fieldPath == null) {
                continue;
            }

            SearchParameters.FieldInfo field = new SearchParameters.FieldInfo();
            field.setKey(createElasticSearchKey(assetPath, fieldPath));
            field.setDataType(column.getDataType());
            list.add(field);
        }

        return list;
    }

    /**
     * Create a search row from the passed SearchHit.
     *
     * @param searchFields list of field information. Used to extract fields from the SearchHit.
     * @param hit the search hit.
     * @return the search row.
     */
    public static TitleSearchResult.SearchRow createSearchRow(List<SearchParameters.FieldInfo> searchFields, SearchHit hit) {
        if (hit == null) {
            throw new IllegalArgumentException("SearchHit is null");
        }

        // The hit id must be numeric; any parse failure, including a null id, becomes a
        // RuntimeException naming the id.
        long titleId = 0;
        try {
            titleId = Long.parseLong(hit.getId());
        } catch (Exception ex) {
            throw new RuntimeException("Invalid title id " + hit.getId());
        }

        List<Object> values = new ArrayList<>();

        if (searchFields != null) {
            for (SearchParameters.FieldInfo searchField : searchFields) {
                // The "id" key reads the hit id itself, not the source map, and adds it as the raw
                // string.
                if ("id".equals(searchField.getKey())) {
                    values.add(hit.getId());
                } else {
                    // One value is added per field in order, so values line up with searchFields;
                    // a field absent from the source yields an empty string.
                    Map<String, Object> sourceMap = hit.getSourceAsMap();
                    Object hitValues = sourceMap.get(searchField.getKey());
                    Object value = processField(searchField, hitValues);
                    values.add(value);
                }
            }
        }

        return new TitleSearchResult.SearchRow(titleId, values);
    }

    /*
     * Process a field value into a proper object for a search result row.
     *
     * @param searchField the search field info.
     * @param hitValue the value taken from the search hit.
     * @return the value as an object.
     */
    private static Object processField(SearchParameters.FieldInfo searchField, Object hitValue) {
        // Missing values become "" so every row has one entry per requested field.
        if (hitValue == null) {
            return "";
        }

        // Multi-valued fields stay a list, with each element formatted on its own.
        if (hitValue instanceof List) {
            List<String> list = new ArrayList<>();
            for (Object obj : (List) hitValue) {
                String value = processValue(obj, searchField.getDataType());
                list.add(value);
            }
            return list;
        }

        return processValue(hitValue, searchField.getDataType());
    }

    /*
     * Process the value based on the data type.. besides date/time values all others are string.
     *
     * @param value The value to process.
     * @param dataType the data type of the value e.g. date, string, etc.
     * @return the value or string representation of the value.
     */
    private static String processValue(Object value, String dataType) {
        // "time" is matched ignoring case but "date" only in lower case. A value that cannot be
        // parsed as a date is returned as its original string.
        if ("time".equalsIgnoreCase(dataType)) {
            String strValue = value.toString();
            Date date = PredicateBuilderDate.parseElasticSearchDateString(strValue);
            if (date != null) {
                strValue = GlobalDateFormatUtil.formatTime(date, "HH:mm:ss");
            }
            return strValue;
        }

        if ("date".equals(dataType)) {
            String strValue = value.toString();
            Date date = PredicateBuilderDate.parseElasticSearchDateString(strValue);
            if (date != null) {
                strValue = GlobalDateFormatUtil.formatDateTime(date, "yyyy-MM-dd HH:mm:ss");
            }
            return strValue;
        }

        // At this point we will return the value as a String for any data type..
        return value.toString();
    }

    /**
     * Get the data type for the passed field path.
     *
     * @param esPath the ElasticSearch path
     * @return the data type for the path.
     */
    public static String getDataType(String esPath) {

        if (esPath == null) {
            return null;
        }

        // Requires "/Fields/" after position 0, meaning some asset prefix is present; the mapping
        // lookup is done with the path from "/Fields/" onward.
        int idx = esPath.indexOf("/Fields/");
        if (idx > 0) {
            // We found a static field
            String fieldPath = esPath.substring(idx);
            DataTypeMappingReader dataTypeMapping = DataTypeMappingReader.getInstance();
            String dataType = dataTypeMapping.determineDataType(fieldPath);
            return dataType == null ? DEFAULT_DATA_TYPE_STRING : dataType;
        }

        idx = esPath.indexOf("/CustomFields/");
        if (idx > 0) {
            // We found a custom field
            String customFieldName = esPath.substring(idx + 14);
            String fieldPath = new StringBuilder("/CustomFields/CustomField[@name=").append(customFieldName).append("]/@value").toString();
            DataTypeMappingReader dataTypeMapping = DataTypeMappingReader.getInstance();
            String dataType = dataTypeMapping.determineDataType(fieldPath);
            return dataType == null ? DEFAULT_DATA_TYPE_STRING : dataType;
        }

        // These two top-level keys carry no XPath and are always treated as dates.
        if ("createDate".equals(esPath) || "lastModifiedTime".equals(esPath)) {
            return "date";
        }

        return DEFAULT_DATA_TYPE_STRING;
    }

    /**
     * Determine the ElasticSearchIndexType for the passed Title.
     *
     * @param title The title
     * @return the index type
     * @throws Exception if Title's asset is NULL or the type cannot be determined.
     */
    public static ElasticSearchIndexType getTitleType(Title title) throws Exception {
        if (title == null) {
            throw new IllegalArgumentException("Title is null.");
        }

        // A title with an original id is always a SITE title; only titles without one are classed
        // by their root asset type.
        if (title.getOriginalId() == null) {
            Asset root = title.getAsset();
            if (root == null) {
                String msg = new StringBuilder("Title root asset is NULL for titleId = ").append(title.getId()).toString();
                throw new Exception(msg);
            }

            String rootAssetType = root.getAssetType();
            if ("SERIES".equalsIgnoreCase(rootAssetType)) {
                return ElasticSearchIndexType.SERIES;
            }

            if ("PACKAGE".equalsIgnoreCase(rootAssetType)) {
                return ElasticSearchIndexType.MASTER;
            }

            // We have an invalid title if we got here..
            String msg = new StringBuilder("Could not determine title type for titleId = ").append(title.getId()).toString();
            logger.error(msg);
            throw new Exception(msg);
        }

        return ElasticSearchIndexType.SITE;
    }

    /**
     * Format a Date value for ElasticSearch; other values are returned as they are.
     *
     * @param value The value to process.
     * @return the formatted date string or the value itself
     */
    public static Object processDate(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Date) {
            // Dates are written with milliseconds and a 'T' separator; any other value type is
            // passed through as it is.
            return GlobalDateFormatUtil.formatDateTime((Date) value, "yyyy-MM-dd'T'HH:mm:ss.SSS");
        }

        return value;
    }

    /**
     * Add a field to the passed document.
     *
     * @param bld the document builder
     * @param key the field name
     * @param value the field value; nothing is added if null
     */
    public static void addField(XContentBuilder bld, String key, Object value) {
        // Null values are left out of the document rather than written as null fields.
        if (value == null) {
            return;
        }

        try {
            // Builder failures are logged and swallowed, so the document may lack this field
            // without the caller knowing.
            bld.field(key, processDate(value));
        } catch (Exception ex) {
            logger.error("Cannot add field", ex);
        }
    }

    /**
     * Writes the list as a JSON array under key; a failure part way is only logged, and the array
     * is closed with the values written so far.
     */
    public static void addArray(XContentBuilder bld, String key, List list) {

        try {
            bld.startArray(key);
            try {
                for (Object value : list) {
                    bld.value(value);
                }
            } finally {
                bld.endArray();
            }
        } catch (Exception ex) {
            logger.error("Cannot add field", ex);
        }
    }

    /**
     * Method that return the index name that correspond to an ElasticSearchIndexType.
     *
     * @param indexType the ElasticSearchIndexType
     * @return the index name
     */
    public static String getElasticSearchIndexName(ElasticSearchIndexType indexType) {
        if (indexType == null) {
            throw new IllegalArgumentException("ElasticSearchIndexType is NULL.");
        }
        switch (indexType) {
        case MASTER:
            return INDEX_MASTER_TITLES;
        case SITE:
            return INDEX_SITE_TITLES;
        case SERIES:
            return INDEX_SERIES_TITLES;
        case SEASON:
            return INDEX_SEASONS;
        default:
            // Any other index type yields null rather than an error.
            return null;
        }
    }

    /**
     * Method that return the index name that correspond to an CriteriaMode.
     *
     * @param criterMode the CriteriaMode
     * @return the index name
     */
    public static String getElasticSearchIndexName(CriteriaMode criterMode) {
        // A null mode throws NullPointerException from the switch; unmapped modes throw
        // IllegalArgumentException.
        switch (criterMode) {
        case MASTER:
            return INDEX_MASTER_TITLES;
        case SERIES:
            return INDEX_SERIES_TITLES;
        case SITE:
            return INDEX_SITE_TITLES;
        default:
            throw new IllegalArgumentException("Invalid CriteriaMode : " + criterMode);
        }
    }
}
