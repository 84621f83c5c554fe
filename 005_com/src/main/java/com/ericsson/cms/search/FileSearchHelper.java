package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.title.TitleUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class encapsulates all the ElasticSearch processing needed to support searches on file name. It contains
 * helper routines to support the fileSearch API.
 *
 */
public class FileSearchHelper {
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(FileSearchHelper.class));
            
    private static final String SEMI_COLON = ";";
    private static final String DEFAULT_DATA_TYPE_STRING = "string";

    /**
     * Return a properly initialized SearchParameters object to be passed into the quickSearch API.
     * 
     * @return Properly initialized SearchParameters object
     */
    public static SearchParameters createSearchParameters() {
        SearchParameters params = new SearchParameters();
        // Only the contentMapping field is requested, so value 0 of each result row is that field,
        // which processSearchResults relies on.
        params.setTitleIndexType(ElasticSearchIndexType.MASTER);
        params.setFields(Arrays.asList(
                new SearchParameters.FieldInfo("contentMapping", DEFAULT_DATA_TYPE_STRING)));
        params.setPageSize(100);
        return params;
    }
    
    /**
     * Builds a list of search parameters to use when searching for the given 'fileName' for assets
     * associated to titles under a particular partnerId.
     * 
     * @param fileName  File name to search for
     * @param partnerId  Partner Id to be searched against
     * @return  List of search parameters to be used in advanced search API.
     */
    public static ExpList createSearchCriteria(String fileName, long partnerId) {

        ExpList rootNode = new ExpList();
        
        PredicateRightValue p = new PredicateRightValue();
        p.setFieldTypeLhs(FieldType.PMM_TITLE);
        p.setFieldLeft("contentMapping");
        p.setDataType(DEFAULT_DATA_TYPE_STRING);
        p.setOperator(LogicalOperator.STARTSWITH);
        // The trailing ';' anchors the prefix to the whole file name. "a.mp4" matches "a.mp4;..."
        // but not "a.mp4x;...".
        p.setValue(fileName + SEMI_COLON);
        ExpValue node = new ExpValue(p);
        rootNode.addItem(node);

        p = new PredicateRightValue();
        p.setFieldTypeLhs(FieldType.PMM_TITLE);
        p.setFieldLeft("partnerId");
        p.setDataType(DEFAULT_DATA_TYPE_STRING);
        p.setOperator(LogicalOperator.EQUAL);
        // The partner id is matched as a string on equality.
        p.setValue(String.valueOf(partnerId));
        node = new ExpValue(p);
        rootNode.addItem(node);
        return rootNode;
    }
    
    /**
     * Parse the results from the quickSearch parsing out any titles and assets that have a contentMapping whose
     * file name matches the given 'fileName' string, together with the asset id it points to.
     * 
     * @param fileName  File name being searched for
     * @param tsResult  Title Search Results to be parsed.
     * @return Parsed list of title records
     */
    public static FileSearchResult processSearchResults(String fileName, TitleSearchResult tsResult) {
        FileSearchResult result = new FileSearchResult();
        // A zero count returns an empty result without reading any rows.
        if (tsResult.getCount() == 0) {
            return result;
        }
        
        int rowCount = tsResult.getRows().size();
        for (int i = 0; i < rowCount; i++) {
            TitleSearchResult.SearchRow row = tsResult.getRows().get(i);
            // A null value here would fail on toString below.
            Object value = row.getValue(0);
            if (value instanceof List) {
                processAssetList(result, fileName, row.getId(), (List<String>)value);
            } else {
                // A single entry that is not a list is wrapped in a list so it can be processed the same way.
                List<String> list = new LinkedList<String>();
                list.add(value.toString());
                processAssetList(result, fileName, row.getId(), list);
            }
        }
        return result;
    }
    
    private static void processAssetList(FileSearchResult result, String fileName, long titleId, List<String> list) {
        for (String contentMapping : list) {
            // contentMapping has the form "fileName;...;assetId". The file name is the text before
            // the first ';' and the asset id is the text after the last one. For example,
            // "movie.ts;x;42" gives "movie.ts" and 42.
            int firstIdx = contentMapping.indexOf(SEMI_COLON);
            String assetFileName = "";
            // With no ';', or ';' at index 0, the file name stays empty.
            if (firstIdx > 0) {
                assetFileName = contentMapping.substring(0, firstIdx);
            }
            
            // If we find a match on the file name, then add it to the resulting list.
            if (TitleUtil.compareFileNames(assetFileName, fileName)) {
                int idx = contentMapping.lastIndexOf(SEMI_COLON);
                if (idx < 0) {
                    logger.error("Missing ';' separator in contentMapping value: " + contentMapping);
                    continue;
                }
                
                String strAssetId = contentMapping.substring(idx + 1);
                // A non-numeric tail throws NumberFormatException, which is not caught and ends
                // the whole processSearchResults call.
                long assetId = Long.parseLong(strAssetId);
                result.addTitleRecord(titleId, assetId);
            }
        }
    }
}
