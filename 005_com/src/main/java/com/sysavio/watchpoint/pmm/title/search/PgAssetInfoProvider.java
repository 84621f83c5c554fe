/*
 * Supplies a PostgreSQL version of the asset query, keeping the parent's scalar declarations and
 * row mapping and replacing only the SQL text. The query walks each title's metadata XML with
 * xpath and unnest: first every element that has a child carrying an assetId, then each such child
 * as one asset row. Selected columns follow the order the parent reads them, so titleId,
 * partnerId, assetId, assetMapId for asset lists, parent, assetType and the search-column pairs
 * must stay aligned with buildSqlQuery.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.SearchColumn;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.List;

import org.apache.log4j.Logger;

public class PgAssetInfoProvider extends AssetInfoProvider {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PgAssetInfoProvider.class));
    
    @Override
    protected String buildQuery(long id, List<SearchColumn> searchColumns, SearchIdentifier idType) {
        StringBuilder columns = new StringBuilder();
        StringBuilder columnDefinitions = new StringBuilder();
        // Indices follow the search-column list, with id and type skipped, so the sc names match
        // those the parent declares.
        for (int i = 0; i < searchColumns.size(); i++) {
            String field = searchColumns.get(i).getFieldName();
            if (!"id".equals(field) && !"type".equals(field)) {
                String col = "sc" + i;
                columns.append(String.format(",%spath, %s ", col, col));

                String fieldLiteral = escapeLiteral(field);
                columnDefinitions.append(String.format(", '%s' %spath, cast(((xpath('/*%s/text()', item))[1]) as text) %s", fieldLiteral, col,
                        fieldLiteral, col));
            }
        }
        boolean searchIdentifierIsAssetListId = idType.equals(SearchIdentifier.ASSET_LIST_ID);
        String queryStr;
        if (searchIdentifierIsAssetListId){
            // Each asset is joined to the asset-map rows with the same title, asset id and list,
            // so assetMapId is the map row id and the CTE rows are sorted by order_.
            String withClause = 
                    "with assets as (select xmltab.*, id as assetMapId "+ 
                    "from (  select id_" +
                    ", partner_id, document_id, parent" +
                    ", item" +
                    ", cast(cast((xpath('/*/@assetId',item))[1] as text) as numeric) as assetId " +
                    "from (" +
                    "    select id_,  partner_id, document_id, parent" +
                    ", unnest(xpath('/*/*[@assetId]', parent)) AS item" +
                    "        from (" +
                    "select t.id_,  t.partner_id, document_id" +
                    ", unnest(xpath('//*[@assetId]/..' ,document)) as parent " +
                    "            FROM wfs.mdm_metadata mdm, wfs.pmm_title t " +
                    "            WHERE t.mdmdocid = mdm.document_id " +
                    " and  t.titlestatusid <> 5  " +
                    "AND t.id_ in (select title_id from wfs.cms_assetlist_asset_map where assetlist_id= %d) " +
                    "AND t.originaltitle_id IS NULL) AS table1 " +
                    ") AS table2 ) xmltab, " +
                    "  wfs.cms_assetlist_asset_map assetMap2 " +
                    "where assetMap2.title_id = xmltab.id_ " +
                    "and assetMap2.asset_id = xmltab.assetId " +
                    "and assetMap2.assetlist_id =%d order by order_)";
            String queryFormatAssetListIdStr = 
                    withClause +
                    "select %s " +
                    "from (select id_, assetMapId, partner_id, document_id, parent, cast((xpath('/*/@assetId', parent))[1] as text) parent_assetId, " +
                    "        assetId, cast((xpath('name(/*)',item))[1] as text) as assetType %s from assets) as table3;";

            String selectedColumns = String.format("id_ titleId, partner_id partnerId, assetId, assetMapId, parent_assetId parent, assetType %s", 
                    columns.toString());
            // The arguments fill the two %d placeholders with the list id, then the select list,
            // then the per-column expressions.
            queryStr = String.format(queryFormatAssetListIdStr, id, id, selectedColumns, columnDefinitions.toString());
        } else {
            // This branch has no map join, so no assetMapId is selected and the parent's row
            // mapping fills -1 for it.
            String withClause = 
                    "with assets as (select id_, partner_id, document_id, parent, unnest(xpath('/*/*[@assetId]', parent)) AS item from "+
                    "(select t.id_, t.partner_id, document_id, " +
                    "unnest(xpath('//*[@assetId]/..' ,document)) as parent " +
                    "      FROM wfs.mdm_metadata mdm, wfs.pmm_title t " +
                    "      WHERE t.mdmdocid = mdm.document_id " +
                    " and  t.titlestatusid <> 5  " +
                    "AND t.id_ = %d  " +
                    "AND t.originaltitle_id IS NULL) AS table1 )";
            // Only this branch drops rows whose element name is File.
            String queryFormatTitleIdStr = 
                    withClause +
                    "select %s " +
                    "   from (select id_, partner_id, document_id, parent, cast((xpath('/*/@assetId', parent))[1] as text) parent_assetId, " +
                    "                cast((xpath('/*/@assetId', item))[1] as text) assetId,cast((xpath('name(/*)',item))[1] as text) as assetType %s " +
                    "         from assets) as table2 where assettype <> 'File'";
            String selectedColumns = String.format("id_ titleId,  partner_id partnerId,  assetId, parent_assetId parent, assetType %s", columns.toString());
            queryStr = String.format(queryFormatTitleIdStr, id, selectedColumns, columnDefinitions.toString());
        }
        logger.info(String.format("queryStr = %s",queryStr));
        return queryStr;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
