/*
 * Builds an Oracle SQL query that returns title document IDs paired with season asset IDs, using
 * XMLTable to turn each title's metadata XML into one row per season. getSeasonQuery first walks
 * the season condition tree recursively. That walk gives each distinct season column a generated
 * alias and writes the SQL condition text at the same time. The XMLTable COLUMNS clause is written
 * only after the walk, because it needs the collected columns. buildWhere then adds the join, the
 * inherited criteria-mode and general-condition clauses, and finally the season conditions.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder which generates the query for criteria related to seasons.
 *
 */
public class SeasonQueryBuilder extends QueryHelperBase {

    /**
     * Every season predicate's corrected asset path must start with this prefix; its length plus
     * one separator is cut off to get a path relative to the Season element.
     */
    private static final String SERIES_SEASON = "SERIES/SEASON";

    /**
     * This will setup the base query and add the season criteria.
     * @param seasonConditions Conditions on season attributes; each referenced field becomes a column of the
     * season XMLTable and the conditions are evaluated against those columns.
     * @param generalConditions A set of conditions related to generic title attributes, which must be evaluated directly.
     * @return A String describing the SQL that selects document IDs and season IDs.
     */
    public String getSeasonQuery(ExpNode seasonConditions, ExpNode generalConditions) {
        StringBuffer query = new StringBuffer();
        // Keys are column definitions (type plus path) and values are aliases, so the same field
        // and type used twice share one column; a HashMap leaves column order unspecified.
        Map<String, String> seasonFields = new HashMap<String, String>();
        StringBuilder seasonCond = new StringBuilder();
        if (seasonConditions != null) {
            // When this is skipped, seasonCond stays empty and buildWhere adds no season clause.
            processSeasonCondition(seasonConditions, seasonFields, seasonCond, new Counter(0));
        }

        query.append("SELECT t.mdmDocId, xtab.seasonid \r\n");
        query.append("FROM pmm_title t, mdm_metadata mdm, pmm_content_class cc, \r\n");
        query.append("XMLTable('/ECMFSpec/Series/Season' PASSING mdm.OBJECT_VALUE COLUMNS seasonId NUMBER PATH '@assetId'");
        for (Map.Entry<String, String> field : seasonFields.entrySet()) {
            query.append(", ");
            // The alias comes before its definition, giving for example ", field0 NUMBER path
            // 'Number'".
            query.append(field.getValue());
            query.append(" ");
            query.append(field.getKey());
        }
        query.append(")xtab \r\n");

        buildWhere(query, generalConditions, seasonCond);
        return query.toString();
    }

    private void processSeasonCondition(ExpNode seasonCondition, Map<String, String> seasonFields, StringBuilder conditions, Counter fieldsCnt) {
        if (seasonCondition instanceof ExpValue) {
            Predicate predicate = ((ExpValue) seasonCondition).getPredicate();
            // A negated predicate is replaced by the inverted operator, so the generated SQL never
            // needs a NOT.
            LogicalOperator operator = (predicate.getNot()) ? predicate.getOperator().invert() : predicate.getOperator();

            DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
            String dataType = dtr.determineDataType(predicate.getFieldLeft());

            String col = xmlTableCol(predicate, dataType);
            String field = seasonFields.get(col);
            // Only the first use of a column takes a new alias; a second predicate on the same
            // path and type reuses field0.
            if (field == null) {
                field = "field" + fieldsCnt.next();
                seasonFields.put(col, field);
            }

            // CONTAINS tests for an ora:contains score above 0, and DOESNOTCONTAIN tests for
            // exactly 0; both use only the first value.
            if (operator.equals(LogicalOperator.CONTAINS)) {

                String value = ((PredicateRightValue) predicate).getValue().get(0);
                conditions.append(getContains(">", field, value));
            } else if (operator.equals(LogicalOperator.DOESNOTCONTAIN)) {
                String value = ((PredicateRightValue) predicate).getValue().get(0);
                conditions.append(getContains("=", field, value));
            } else {
                List<String> values;
                if (predicate instanceof PredicateRightValue) {
                    values = ((PredicateRightValue) predicate).getValue();
                } else {
                    // Predicates without a right-hand value still go through getCondition, with an
                    // empty value list.
                    values = new ArrayList<String>(0);
                }
                conditions.append(QueryBuilderHelper.getCondition(field, operator, values, "xtab", dataType, predicate.getIgnoreCase()));
            }

        } else if (seasonCondition instanceof ExpList) {
            ExpList list = (ExpList) seasonCondition;
            List<ExpNode> nodes = list.getNodes();
            if (nodes.isEmpty()) {
                return;
            }
            String listOperator = list.getSqlOperator();
            conditions.append("(");
            // Because groupStart is taken after "(", the first child gets no leading operator.
            int groupStart = conditions.length();
            for (int i = 0; i < nodes.size(); i++) {
                ExpNode node = nodes.get(i);
                int mark = conditions.length();
                if (mark > groupStart) {
                    conditions.append(listOperator);
                }
                int start = conditions.length();
                processSeasonCondition(node, seasonFields, conditions, fieldsCnt);
                // If a child wrote nothing (an empty sublist), truncating back to mark also
                // removes the operator just added before it, so no operator is left dangling.
                if (conditions.length() == start) {
                    conditions.setLength(mark);
                }
            }
            conditions.append(")");
        }
    }

    private String getContains(String operator, String field, String value) {
        // The value sits inside an XQuery string literal within a SQL string literal, so both quote kinds are doubled
        String escaped = value == null ? null : value.replace("'", "''").replace("\"", "\"\"");
        // The XQuery path uses the alias in upper case, which matches the element name sys_XMLGen
        // gives the unquoted column.
        StringBuffer contains = new StringBuffer("XMLExists('$p/");
        contains.append(field.toUpperCase());
        contains.append("[ora:contains(text(), \"");
        contains.append(escaped);
        contains.append("\") ");
        contains.append(operator);
        contains.append(" 0]' PASSING sys_XMLGen(");
        contains.append(field);
        contains.append(") AS \"p\")");
        return contains.toString();
    }

    private String xmlTableCol(Predicate predicate, String dataType) {
        String field = predicate.getFieldLeft();
        // Custom fields are addressed by their name attribute and are converted to a real XPath
        // before the column path is built.
        if (field.startsWith("/Fields/CustomFields/CustomField[@name=")) {
            field = CustomFieldXPathConverter.getActualXpath(field);
        }

        SearchSchemaHelper ssh = new SearchSchemaHelper();
        String assetType = ssh.getCorrectedAssetPath(predicate.getFieldLeftSectionType(), false);

        StringBuffer xpath = new StringBuffer();
        // Any predicate whose section is not under a series season makes the whole query fail with
        // a RuntimeException.
        if (!assetType.toUpperCase().startsWith(SERIES_SEASON)) {
            throw new RuntimeException("I can't work on " + assetType);
        }
        // For example, "SERIES/SEASON/Episode" with field "/Title" gives "Episode/Title", while
        // "SERIES/SEASON" alone drops the leading slash and gives "Title".
        if (assetType.length() > SERIES_SEASON.length() + 1) {
            xpath.append(assetType.substring(SERIES_SEASON.length() + 1));
            xpath.append(field);
        } else {
            xpath.append(field.substring(1));
        }

        // integer and float map to NUMBER and date maps to timestamp(0); every other type is read
        // as varchar2(4000).
        String fieldDataType = "varchar2(4000)";
        if (dataType.equals("integer") || dataType.equals("float")) {
            fieldDataType = "NUMBER";
        } else if (dataType.equals("date")) {
            fieldDataType = "timestamp(0)";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(fieldDataType);
        sb.append(" path '");
        // The path sits inside a SQL string literal, so single quotes are doubled.
        sb.append(xpath.toString().replace("'", "''"));
        sb.append("'");
        return sb.toString();
    }

    private void buildWhere(StringBuffer query, ExpNode generalConditions, StringBuilder seasonCond) {
        // Joins each title to its metadata document through the document's documentId attribute.
        query.append("WHERE t.mdmdocid = EXTRACTVALUE(SYS_NC_ROWINFO$, '/ECMFSpec/@documentId') and t.content_class_id = cc.ID");
        query.append("\r\n");
        query.append("AND ");
        query.append("titlestatusid <> 5 ");

        super.addCriteriaMode(CriteriaMode.SERIES, query);

        if (generalConditions != null) {
            query.append(" AND ");
            buildConditionRec(query, generalConditions);
        }
        if (seasonCond.length() > 0) {
            query.append(" AND ");
            query.append(seasonCond);
        }
    }

    /**
     * A mutable counter is passed down the recursion so that all nested lists share one alias
     * sequence; next returns the current value and then increments it, so the first alias is
     * field0.
     */
    private class Counter {

        private int value;

        public Counter(int start) {
            value = start;
        }

        public int next() {
            return value++;
        }
    }
}
