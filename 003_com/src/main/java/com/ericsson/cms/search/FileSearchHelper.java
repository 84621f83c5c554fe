package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.watchpoint.pmm.title.TitleUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * FileSearchHelper creates proper search criteria and result objects for File Search purpose.
 */

public class FileSearchHelper {

    private static Logger logger = Logger.getLogger(FileSearchHelper.class);
    private static final String SEMI_COLON = ";";
    private static final String DEFAULT_DATA_TYPE_STRING = "string";

    /**
     * Create the search parameters for file search. retrieve the content Mapping filed and limit the page size to 100.
     * 
     * @return the search parameters
     */
    public static SearchParameters createSearchParameters() {

        SearchParameters params = new SearchParameters();

        params.setTitleIndexType(ElasticSearchIndexType.MASTER);

        List<SearchParameters.FieldInfo> fields = Arrays.asList(
                new SearchParameters.FieldInfo("contentMapping", DEFAULT_DATA_TYPE_STRING));

        params.setFields(fields);
        params.setPageSize(100);

        return params;
    }

    /**
     * Create advance search criteria for file search. the search criteria is encode in ExpList. Here is how it looks.
     * List {
     * contentMapping startsWith filename + ";"
     * partnerId equals partnerId
     * }
     * 
     * @param filename filename of the xml file.
     * @param partnerId partner id
     * @return ExpList encoded search criteria
     */
    public static ExpList createSearchCriteria(final String filename, final long partnerId) {

        ExpList rootNode = new ExpList();

        PredicateRightValue predicate = new PredicateRightValue();

        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setFieldLeft("contentMapping");
        predicate.setDataType(DEFAULT_DATA_TYPE_STRING);
        predicate.setOperator(LogicalOperator.STARTSWITH);
        // The trailing ';' limits the prefix match to values whose file name part is exactly this
        // name, e.g. "a.xml;" does not match "a.xml2;7".
        predicate.setValue(filename + SEMI_COLON);

        ExpValue node = new ExpValue(predicate);
        rootNode.addItem(node);

        predicate = new PredicateRightValue();
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setFieldLeft("partnerId");
        predicate.setDataType(DEFAULT_DATA_TYPE_STRING);
        predicate.setOperator(LogicalOperator.EQUAL);
        // Partner id is compared as a string because the predicate data type is string.
        predicate.setValue(String.valueOf(partnerId));

        node = new ExpValue(predicate);
        rootNode.addItem(node);

        return rootNode;
    }

    /**
     * process the titles search results list.
     * Each row's value is either a single contentMapping value or a list of them.
     * 
     * @param fileName filename of xml file.
     * @param tsResult search result from Elastic search
     * @return FileSearchResult which contains the list title ID and asset ID.
     */
    public static FileSearchResult processSearchResults(String fileName, TitleSearchResult tsResult) {

        FileSearchResult result = new FileSearchResult();

        // A zero count returns an empty result without reading the rows.
        if (tsResult.getCount() == 0)
            return result; // no match

        int n = tsResult.getRows().size();

        for (int i = 0; i < n; ++i) {

            TitleSearchResult.SearchRow row = tsResult.getRows().get(i);
            Object obj = row.getValue(0);
            // A multi-valued field comes back as a list; a single value is wrapped in a
            // one-element list so both go through the same parsing.
            if (obj instanceof List<?>) {
                processAssetList(result, fileName, row.getId(), (List<String>) obj);
            } else {
                // single parameter
                List<String> list = new LinkedList<String>();
                list.add(obj.toString());
                processAssetList(result, fileName, row.getId(), list);
            }
        }

        return result;
    }

    /**
     * process each title and its asset list, look for match file name and record the title id and asset id.
     * Each value holds the file name before the first ';' and the asset id after the last ';'.
     */
    private static void processAssetList(FileSearchResult result, final String fileName, final long titleId,
            final List<String> list) {

        for (String contentMapping : list) {

            int firstIdx = contentMapping.indexOf(SEMI_COLON);

            String assetFileName = "";
            // A value starting with ';' or holding none gets an empty file name, which then has to
            // pass the same comparison as any other.
            if (firstIdx > 0)
                assetFileName = contentMapping.substring(0, firstIdx);

            // The prefix query can return near matches, so the file name is checked again here.
            if (!TitleUtil.compareFileNames(assetFileName, fileName))
                continue; // only interested in file name exact match result.

            int idx = contentMapping.lastIndexOf(SEMI_COLON);
            if (idx < 0) {
                logger.error("Missing ';' separator in contentMapping value: " + contentMapping);
                continue;
            }

            // The asset id is whatever follows the last ';', e.g. "movie.xml;x;42" gives 42.
            String strAssetId = contentMapping.substring(idx + 1);

            // A non-numeric tail throws NumberFormatException, ending processing of the whole
            // search result.
            long assetId = Long.parseLong(strAssetId);

            result.addTitleRecord(titleId, assetId);
        }
    }
}
