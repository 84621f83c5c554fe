/*
 * Builds a PostgreSQL query that unpacks assets from the XML metadata documents of titles, using
 * xpath and unnest. It finds each parent of an element that has an assetId attribute, and yields
 * one row per such child element. Each requested search field other than "id" and "type" adds two
 * columns: the field path as a literal and the first text value at that path. It searches either
 * all titles mapped to an asset list or one title. Both exclude titles with titlestatusid 5 and
 * titles that have an originaltitle_id.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.SearchColumn;

import java.util.List;

import org.apache.log4j.Logger;

public class PgAssetInfoProvider extends AssetInfoProvider {
	
	private static final Logger logger = Logger.getLogger(PgAssetInfoProvider.class);	
	/**
	 * The id is inserted with %d, so it goes into the SQL as a number. The query text is logged at
	 * info level before it is returned.
	 */
	@Override
	protected String buildQuery(long id,List<SearchColumn> searchColumns, SearchIdentifier idType) {
		String selectColumns = "";
		String xpathColumns = "";		
		String queryStr;		
		
			// Aliases use the index in the full list, so skipped fields leave gaps. Fields [id,
			// /title, /year] give sc1 and sc2.
			for(int i=0;i<searchColumns.size();i++){
				String field = searchColumns.get(i).getFieldName();
				//todo: does type need to be added as a column?
				if(!field.equals("id") && !field.equals("type")){
					String col = new StringBuilder("sc").append(i).toString();
					// The escaped field is used both as a string literal and inside the xpath
					// expression, which itself sits in a SQL string literal.
					String fieldLiteral = escapeSqlLiteral(field);
					selectColumns 
						= new StringBuilder(selectColumns)
							.append((String.format(",%spath, %s ", col, col)))
							.toString(); //things like: ",sc1path, sc1 "
					// The path is relative to the item element. Field /title gives
					// xpath('./title/text()', item), and element [1] of the result is cast to
					// text.
					xpathColumns 
						= new StringBuilder(xpathColumns)
							.append((String.format(", '%s' %spath, cast(((xpath('.%s/text()', item))[1]) as text) %s", fieldLiteral, col, fieldLiteral, col))) //things like: ", '/field' sc0path, cast(((xpath('./field/text()', item))[1]) as text) sc0"
							.toString();
				}
			}			
		
		// Chooses between the asset-list query and the single-title query.
		boolean searchIdentifierIsAssetListId = idType.equals(SearchIdentifier.ASSET_LIST_ID);
		if(searchIdentifierIsAssetListId){						
								
			// Both %d slots take the asset list id: one limits titles to the list, the other
			// limits the join back to the map. assetId is cast to numeric so it can be compared
			// with asset_id, and the join yields assetMapId, with rows ordered by order_.
			String withClause =
		 	"with assets as (select xmltab.*, id as assetMapId " +  								
		 		"from ( " +   
		 		" select id_, partner_id, document_id, parent, item, cast(cast((xpath('@assetId',item))[1] as text) as numeric) as assetId from (" +
		 		"    select id_,  partner_id, document_id, parent, unnest(xpath('*[@assetId]', parent)) AS item " + 
		 		"       from (select t.id_,  t.partner_id, document_id, unnest(xpath('//*[@assetId]/..' ,document)) as parent " +
		 		"            FROM wfs.mdm_metadata mdm, wfs.pmm_title t " +
		 		"            WHERE t.mdmdocid = mdm.document_id " +
		 		" and  t.titlestatusid <> 5 " +
		 		" AND t.id_ in (select title_id from wfs.cms_assetlist_asset_map where assetlist_id= %d)" +
		 		" AND t.originaltitle_id IS NULL) AS table1 )" + 
		 		" AS table2 ) xmltab, " +  
		 		"  wfs.cms_assetlist_asset_map assetMap2 where assetMap2.title_id = xmltab.id_ and assetMap2.asset_id = xmltab.assetId and assetMap2.assetlist_id =%d order by order_)";
			// The first %s takes the select list and the second the extra xpath columns. Both
			// fragments start with a comma, or are empty when no extra fields were requested.
			String queryFormatAssetListIdStr =
					new StringBuilder(withClause)				
					.append("select %s from ")
					.append("(select id_, assetMapId, partner_id, document_id, parent, cast((xpath('@assetId', parent))[1] as text) parent_assetId, ")
					.append("        assetId, cast((xpath('name(/*)',item))[1] as text) as assetType %s ")
					.append("from assets) as table3;")  
					.toString();	            
			String selectedColumns = String.format("id_ titleId, partner_id partnerId, assetId, assetMapId, parent_assetId parent, assetType %s", selectColumns);
		
			// Arguments follow placeholder order: the id for both %d slots, then the two %s
			// fragments.
			queryStr = String.format(queryFormatAssetListIdStr,id,id,  selectedColumns, xpathColumns);
		}else{
		
			// Same unpacking for one title, whose id fills the single %d, with no asset-list join
			// or ordering.
			String withClause =
	      			"with assets as (" +
	      			"select id_, partner_id, document_id, parent, unnest(xpath('*[@assetId]', parent)) AS item from (" +
	      			"select t.id_, t.partner_id, document_id, unnest(xpath('//*[@assetId]/..' ,document)) as parent " +
	      			"      FROM wfs.mdm_metadata mdm, wfs.pmm_title t " +
	      			"      WHERE t.mdmdocid = mdm.document_id " +
	      			" and  t.titlestatusid <> 5 " +
	      			" AND t.id_ = %d " +
	      			" AND t.originaltitle_id IS NULL) AS table1 " +
	      			")";
			// The asset type is the name of the item's root element; rows whose type is 'File' are
			// left out here.
			String queryFormatTitleIdStr =
		            new StringBuilder(withClause)				
		            .append("select %s ")
		            .append("   from (select id_, partner_id, document_id, parent, cast((xpath('@assetId', parent))[1] as text) parent_assetId, ")
		            .append("                cast((xpath('@assetId', item))[1] as text) assetId,cast((xpath('name(/*)',item))[1] as text) as assetType %s ")
		            .append("         from assets) as table2 where assettype <> 'File'")  
		            .toString();	            
	        	String selectedColumns = String.format("id_ titleId,  partner_id partnerId,  assetId, parent_assetId parent, assetType %s", selectColumns);
		
	        	queryStr = String.format(queryFormatTitleIdStr, id, selectedColumns, xpathColumns);
		}				
	        
	        logger.info(String.format("queryStr = %s", queryStr));
	        
	 return queryStr;
		
	}

	// Doubles single quotes so the value stays within its SQL string literal
	private static String escapeSqlLiteral(String value) {
		if (value == null) return null;
		return value.replace("'", "''");
	}
}
