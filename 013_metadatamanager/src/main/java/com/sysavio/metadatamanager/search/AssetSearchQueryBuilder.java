/*
 * Builds Oracle SQL/XML query text over the mdm_metadata table, whose rows hold XML documents.
 * buildQuery writes a select list that always includes the document id, restricts rows with an
 * xmlexists test built from the asset condition tree, then appends the general conditions and the
 * originals filter, each opened with where or and depending on whether a where clause exists yet.
 * getEcmfComplientSectionType turns asset types into section paths, getExtractValue turns field
 * paths into extractvalue or XMLQuery casts, and every path placed inside an XQuery string literal
 * first passes through escapeLiteral.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.metadatamanager.search.assetconditionbuilder.AssetConditionBuilder;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AssetSearchQueryBuilder
{

    /**
     * getCustomFieldSelect and getFieldSelectWithCond spell mdm.OBJECT_VALUE literally, so
     * renaming this alias means changing those strings too.
     */
    private static final String MDM_ALIAS = "mdm";
    public static final String DOCID_ALIAS = "docId";
    /**
     * Followed by the column's index in resultColumns, for example mdm_col0.
     */
    private static final String COL_ALIAS = "mdm_col";
    
    public String buildQuery(ExpNode condition, boolean onlyOriginals, ExpNode generalConditions)
    {
        
        return buildQuery(condition, new ArrayList<SearchColumn>(), onlyOriginals, generalConditions);
    }
    
    public String buildQuery(ExpNode condition, List<SearchColumn> resultColumns, boolean onlyOriginals,
            ExpNode generalConditions)
    {
        StringBuilder query = new StringBuilder();
        buildSelect(query, resultColumns);
        query.append("from mdm_metadata ");
        query.append(MDM_ALIAS + "\r\n");
        // Only this step can open the where clause here, because buildSingleAssetCondition starts
        // its text with where.
        if (condition != null)
        {
            buildSingleAssetCondition(query, condition);
        }
        boolean hasWhere = condition != null;
        // A null general condition or an empty list leaves the query unchanged.
        if (null != generalConditions && ((generalConditions instanceof ExpValue) || !((ExpList) generalConditions).isEmpty()))
        {

            // This starts with " AND " only when a where clause has already been written.
            query.append(hasWhere ? " AND " : "where ");
            hasWhere = true;
            buildOtherConditions(generalConditions, query);
        }
        
        // Shares the hasWhere flag, so with no other conditions this filter opens the where clause
        // itself.
        if (onlyOriginals)
        {
            query.append(hasWhere ? " and " : "where ");
            query.append(getOnlyOriginals());
        }
        return query.toString();
    }
    
    /**
     * Writes the tree as plain SQL. Each leaf becomes the text that ConditionBuilder.getCondition
     * returns for its predicate, and each list is wrapped in parentheses with its SQL operator
     * between the children, so nested lists nest their parentheses. An empty list writes nothing.
     */
    private void buildOtherConditions(ExpNode condition, StringBuilder query)
    {
        if (condition instanceof ExpValue)
        {
            
            Predicate predicate = ((ExpValue) condition).getPredicate();
            query.append(ConditionBuilder.getCondition(predicate));
        }
        else if (condition instanceof ExpList)
        {
            
            ExpList list = (ExpList) condition;
            List<ExpNode> nodes = list.getNodes();
            if (nodes.isEmpty())
            {
                return;
            }
            String listOperator = list.getSqlOperator();
            query.append("(");
            for (int i = 0; i < nodes.size(); i++)
            {
                ExpNode node = nodes.get(i);
                if (i > 0)
                {
                    query.append(listOperator);
                }
                buildOtherConditions(node, query);
            }
            query.append(")");
        }
    }

    /**
     * Selects each matching document whole, serialized to a CLOB without indentation, and takes no
     * result columns or general conditions.
     */
    public String buildQueryForFullDoc(ExpNode condition, boolean onlyOriginals)
    {
        StringBuilder query = new StringBuilder();

        query.append("select XMLSERIALIZE(content "+MDM_ALIAS+".OBJECT_VALUE as clob no indent) \r\n");

        query.append("from mdm_metadata "+MDM_ALIAS+"\r\n");
        if (condition != null)
        {
            buildSingleAssetCondition(query, condition);
        }

        if (onlyOriginals)
        {
            query.append(condition != null ? " and " : "where ");
            query.append(getOnlyOriginals());
        }
        return query.toString();

    }
    
    public String getOnlyOriginals()
    {
        LogicalOperator operator = LogicalOperator.ISNULL;
        Predicate origAssetCond = new Predicate("/@originalDocumentId", "ECMFSpec",
                FieldType.ASSET, operator, false);
        
        return ConditionBuilder.getCondition(origAssetCond);
        
    }
    
    private void buildSelect(StringBuilder query, List<SearchColumn> resultColumns)
    {
        query.append("Select ");
        boolean appendedDocId = false;
        for (int i = 0; i < resultColumns.size(); i++)
        {
            SearchColumn sc = resultColumns.get(i);
            if (i > 0)
            {
                query.append(", ");
            }
            
            if (sc.getFieldName().equals("@documentId"))
            {
                appendedDocId = true;
                query.append(getExtractValue("ECMFSpec", "/@documentId"));
                query.append(" as ");
                query.append(DOCID_ALIAS);
            }
            else
            {
                query.append(getExtractValue(sc.getSectionType(), sc.getFieldName()));
                query.append(" as ");
                query.append(COL_ALIAS + i);
            }
        }
        if (!appendedDocId)
        {
            if (resultColumns.size() > 0)
            {
                query.append(", ");
            }
            query.append(getExtractValue("ECMFSpec", "/@documentId"));
            query.append(" as ");
            query.append(DOCID_ALIAS);
        }
        query.append("\r\n");
    }
    
    /**
     * Writes where xmlexists over the row's XML, with a path from $p to the section of the first
     * asset type found in the tree and the whole condition tree inside one bracketed predicate on
     * that path.
     */
    private void buildSingleAssetCondition(StringBuilder query, ExpNode condition)
    {
        
        query.append("where xmlexists('$p");
        
        String assetType = findFirstAssetType(condition);
        // A null result, for example from a list with no leaves, is treated like an empty type.
        if (assetType == null || assetType.isEmpty() || assetType.equals("/") || assetType.equals("//"))
        {
            // Matches any element at any depth.
            query.append("//*");
        }
        else
        {
            // The path sits inside the single-quoted SQL literal, hence the escape.
            query.append(escapeLiteral(getEcmfComplientSectionType(assetType, true)));
        }
        
        query.append("[");
        buildSingleAssetConditionRec(query, condition);
        // closing for xmlexists
        query.append(" ]' passing sys_nc_rowinfo$ AS \"p\")");
    }
    
    /**
     * Searches depth-first, left to right, and returns the first non-null left section type of a
     * leaf. A null leaf type moves on to the next sibling, and an empty list gives null.
     */
    private String findFirstAssetType(ExpNode condition)
    {
        if (condition instanceof ExpValue)
        {
            Predicate predicate = ((ExpValue) condition).getPredicate();
            return predicate.getFieldLeftSectionType();
        }
        else if (condition instanceof ExpList)
        {
            ExpList list = (ExpList) condition;
            List<ExpNode> nodes = list.getNodes();
            for (int i = 0; i < nodes.size(); i++)
            {
                ExpNode node = nodes.get(i);
                String assetType = findFirstAssetType(node);
                if (assetType != null)
                {
                    return assetType;
                }
            }
        }
        return null;
    }
    
    /**
     * Same walk as buildOtherConditions, but in XQuery, with leaves from AssetConditionBuilder.
     */
    private void buildSingleAssetConditionRec(StringBuilder query, ExpNode condition)
    {
        if (condition instanceof ExpValue)
        {
            Predicate predicate = ((ExpValue) condition).getPredicate();
            query.append(AssetConditionBuilder.getCondition(predicate));
        }
        else if (condition instanceof ExpList)
        {
            ExpList list = (ExpList) condition;
            List<ExpNode> nodes = list.getNodes();
            // Only the exact value AND gives and; any other operator, null included, gives or.
            String listOperator = "AND".equals(list.getOperator()) ? " and " : " or ";
            query.append("(");
            for (int i = 0; i < nodes.size(); i++)
            {
                ExpNode node = nodes.get(i);
                if (i > 0)
                {
                    query.append(listOperator);
                }
                buildSingleAssetConditionRec(query, node);
            }
            query.append(")");
        }
    }
    
    /**
     * Joins every value that the path matches with commas and casts the result to varchar2(2000).
     * The section path keeps its indices, and a custom field xpath is first mapped through
     * CustomFieldXPathConverter.
     */
    public static String getMultiValueSelect(String assetType, String xpath)
    {
        StringBuilder sb = new StringBuilder();
        // build string-join expression over all matching values
        sb.append("XMLCAST(XMLQuery('string-join($p");
        
        sb.append(escapeLiteral(getEcmfComplientSectionTypeWIndices(assetType, true)));
        
        // A relative xpath is joined to the section path with a slash.
        if (!xpath.startsWith("/"))
        {
            sb.append("/");
        }
        
        if (SearchSchemaHelper.isCustomField(xpath))
        {
            sb.append(escapeLiteral(CustomFieldXPathConverter.getActualXpath(xpath)));
        }
        else
        {
            sb.append(escapeLiteral(xpath));
        }
        
        sb.append(", \",\")' PASSING sys_nc_rowinfo$ AS \"p\" RETURNING CONTENT) as varchar2(2000))");
        return sb.toString();
        
    }
    
    /**
     * Casts one custom field value to TIMESTAMP when DataTypeMappingReader reports date for the
     * xpath, and to VARCHAR2(2000) otherwise.
     */
    private static String getCustomFieldSelect(String assetType, String xpath)
    {
        
        StringBuilder sb = new StringBuilder();
        String dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
        sb.append("xmlcast(XMLQuery('");
        
        sb.append(escapeLiteral(getEcmfComplientSectionTypeWIndices(assetType, true)));
        String custXpath = CustomFieldXPathConverter.getActualXpath(xpath);
        // add index to last element
        int lastSlash = custXpath.lastIndexOf("/");
        // /A/B/C becomes /A/B[1]/C. The converted xpath must contain a slash, since lastIndexOf
        // returns -1 otherwise and substring throws.
        custXpath = custXpath.substring(0, lastSlash) + "[1]" + custXpath.substring(lastSlash);
        
        sb.append(escapeLiteral(custXpath));
        sb.append("' PASSING mdm.OBJECT_VALUE RETURNING CONTENT) AS ");

        if (dataType.equals("date"))
        {
            sb.append("TIMESTAMP)");
        }
        else
        {
            sb.append("VARCHAR2(2000))");
        }
        
        return sb.toString();
    }
    
    /**
     * The first loop splits the xpath into a bare path and the conditions seen before each slash,
     * keeping brackets after a node named CustomField in the path. The bare path may then be
     * converted as a custom field, and the second loop puts each saved condition back before its
     * slash.
     */
    private static String getFieldSelectWithCond(String assetType, String xpath){
        
        
        StringBuilder sb = new StringBuilder();
        StringBuilder currentNode = new StringBuilder();
        StringBuilder currentCondition = new StringBuilder();
        List<String> conditions = new ArrayList<String>();
        char [] xpathChars = xpath.toCharArray();
        boolean inCondition = false;
        for(char c : xpathChars){
            if('/' == c && !inCondition){
                currentNode = new StringBuilder();
                // For /Title[@a=1]/Name the list becomes an empty entry, then [@a=1].
                conditions.add(currentCondition.toString());
                currentCondition = new StringBuilder();
                sb.append(c);
            }else if('[' == c && !currentNode.toString().equals("CustomField")){
                inCondition = true;
                currentCondition.append(c);
            }else if(']' == c && inCondition){
                inCondition = false;
                currentCondition.append(c);
            }else if(!inCondition){
                currentNode.append(c);
                sb.append(c);
            }else{
                currentCondition.append(c);
            }
            
        }
        String field = sb.toString();
        if(SearchSchemaHelper.isCustomField(field)){
            field = CustomFieldXPathConverter.getActualXpath(field);
        }
        
        xpathChars = field.toCharArray();
        inCondition = false;
        StringBuilder result = new StringBuilder();
        Iterator<String> condIterator = conditions.iterator();
        result.append("xmlcast(XMLQuery('");
        
        StringBuilder path = new StringBuilder();
        // The section path keeps its indices, except that File[1] is written as File.
        path.append(getEcmfComplientSectionTypeWIndices(assetType, true).replace("File[1]", "File"));
        for(char c : xpathChars){
            if('/' == c){
                // With the conditions above, /Title/Name becomes /Title[@a=1]/Name. The slash
                // count must match the first pass, or next() runs out of entries.
                path.append(condIterator.next());
                path.append(c);
            }else if(!inCondition){
                currentNode.append(c);
                path.append(c);
            }
        }
        result.append(escapeLiteral(path.toString()));
        result.append("' PASSING mdm.OBJECT_VALUE RETURNING CONTENT) AS VARCHAR2(2000))");
        return result.toString();
    }
    
    /**
     * Checks custom fields first, even when they contain brackets, then any xpath with [, and
     * otherwise reads the display xpath with extractvalue.
     */
    public static String getExtractValue(String assetType, String xpath)
    {
        
        if (SearchSchemaHelper.isCustomField(xpath))
        {
            return getCustomFieldSelect(assetType, xpath);
        }
        else if (xpath.contains("["))
        {

            return getFieldSelectWithCond(assetType, xpath);
        
                
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("extractvalue(sys_nc_rowinfo$, '");
            sb.append(escapeLiteral(getDisplayXpath(assetType, xpath)));
            sb.append("')");
            
            return sb.toString();
        }
    }
    
    public static String getDisplayXpath(String assetType, String xpath)
    {
        
        if (assetType.endsWith("ECMFSpec"))
        {
            String result = assetType + xpath;
            if (!result.startsWith("/"))
            {
                result = "/" + result;
            }
            return result;
        }
        else
        {
            SearchSchemaHelper ssh = new SearchSchemaHelper();
            return ssh.prepareSelectXpath(assetType, xpath);
        }
        
    }
    
    public static String getEcmfComplientSectionTypeWIndices(String assetType, boolean includeEcmf)
    {
        return getEcmfComplientSectionType(assetType, includeEcmf, true);
    }
    
    public static String getEcmfComplientSectionType(String assetType, boolean includeEcmf)
    {
        return getEcmfComplientSectionType(assetType, includeEcmf, false);
    }
    
    /**
     * An empty type or // gives /, a type starting with / is returned unchanged, and one starting
     * with ECMFSpec only gains a leading slash. Otherwise the path is /ECMFSpec/ when includeEcmf
     * is set, then Package/ unless the type starts with PACKAGE or SERIES in any case, then the
     * corrected path from SearchSchemaHelper, with indices when includeIndex is set.
     */
    private static String getEcmfComplientSectionType(String assetType, boolean includeEcmf, boolean includeIndex)
    {
        StringBuffer sb = new StringBuffer();
        
        if (assetType.isEmpty() || assetType.equals("//"))
        {
            return "/";
        }
        else if (assetType.startsWith("/"))
        {
            // this is xpath
            return assetType;
        }
        else if (assetType.startsWith("ECMFSpec"))
        {
            // this is xpath without starting /
            return "/" + assetType;
        }
        else
        {
            if (includeEcmf)
            {
                sb.append("/ECMFSpec/");
            }
            if (!(assetType.toUpperCase().startsWith("PACKAGE") || assetType.toUpperCase().startsWith("SERIES")))
            {
                sb.append("Package/");
            }
            
            SearchSchemaHelper ssh = new SearchSchemaHelper();
            
            sb.append(ssh.getCorrectedAssetPath(assetType, includeIndex));
            
            return sb.toString();
        }
    }
    
    /**
     * a'b becomes a''b, which fits inside a single-quoted SQL literal.
     */
    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }
    
    /**
     * Puts a backslash before each underscore and hyphen, so a_b-c becomes a\_b\-c.
     */
    public static String encodeString(String str)
    {
        
        char[] characters = str.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (char c : characters)
        {
            if (c == '_' || c == '-')
            {
                sb.append("\\");
            }
            sb.append(c);
        }
        return sb.toString();
    }
    

}
