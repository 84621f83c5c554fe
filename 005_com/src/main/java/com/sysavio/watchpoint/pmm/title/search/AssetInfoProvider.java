/*
 * Looks up the assets embedded in title metadata XML and returns one AssetSearchInfo per asset,
 * either for one title or for every title referenced by an asset list. Each public method runs the
 * same three steps: buildQuery produces native SQL text, buildSqlQuery declares the result columns
 * in positional order, and getTitleSearchResults reads each row back by those positions. All three
 * must agree on column order and on which search columns are skipped, because values are read by
 * index. The subclass replaces only buildQuery, so any query it writes must yield the same columns
 * in the same order.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.SearchColumn;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.IAssetInfoProvider;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

public class AssetInfoProvider implements IAssetInfoProvider {
	private static final String ASSET_TYPE = "assetType";
	private static final String PARENT = "parent";
	private static final String ASSET_ID = "assetId";
	private static final String ASSET_MAP_ID = "assetMapId";
	private static final String TITLE_ID = "titleId";
	private static final String PARTNER_ID = "partnerId";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AssetInfoProvider.class));
	
	/**
	 * Chooses the query shape: TITLE_ID filters on one title, while ASSET_LIST_ID joins the
	 * asset-list map, which adds an assetMapId column and sorts by the map's order.
	 */
	enum SearchIdentifier {TITLE_ID, ASSET_LIST_ID};
	
	/**
	 * The factory is resolved on each call rather than cached; any failure is logged with its
	 * cause and rethrown as an IllegalStateException that carries only the message.
	 */
	private SessionFactory getSessionFactory()
	{
		try {
			return HibernateContext.getContext().getSessionFactory();
		}
		catch (Exception e) {
			logger.error("Could not get SessionFactory", e);
			throw new IllegalStateException("Could not get SessionFactory");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.cms.title.search.IAssetInfoProvider#getAssetInfo(long, java.util.List)
	 */
	@Transactional
	public List<AssetSearchInfo> getAssetInfo(long titleId, List<SearchColumn> searchColumns) {
		// Title searches produce no assetMapId column, so each result gets -1 for it during row
		// mapping.
		String queryStr = buildQuery(titleId, searchColumns, SearchIdentifier.TITLE_ID);
		logger.debug(queryStr);
		SQLQuery sqlQuery = buildSqlQuery(queryStr, searchColumns, SearchIdentifier.TITLE_ID);
			
		return getTitleSearchResults(sqlQuery, SearchIdentifier.TITLE_ID);
	}
	
	@Transactional
	public List<AssetSearchInfo> getTitleAssetInfo(Long assetListId, List<SearchColumn> searchColumns) {
		// The id here is the asset list id; a null assetListId fails when it is unboxed for
		// buildQuery.
		String queryStr = buildQuery(assetListId, searchColumns, SearchIdentifier.ASSET_LIST_ID);
		logger.debug(queryStr);
		SQLQuery sqlQuery = buildSqlQuery(queryStr, searchColumns, SearchIdentifier.ASSET_LIST_ID);
		
		return getTitleSearchResults(sqlQuery, SearchIdentifier.ASSET_LIST_ID);
	}
	
	
	private SQLQuery buildSqlQuery(String queryStr, List<SearchColumn> searchColumns, SearchIdentifier searchIdentifier) {
		// Uses the session bound to the current context rather than opening a new one.
		SQLQuery query = getSessionFactory().getCurrentSession().createSQLQuery(queryStr);
		// Scalar order fixes the Object[] layout that getTitleSearchResults reads: titleId,
		// partnerId, assetId, assetMapId for asset lists only, parent, assetType, then a
		// path/value pair per search column.
		query = query.addScalar(TITLE_ID, LongType.INSTANCE);
		query = query.addScalar(PARTNER_ID, LongType.INSTANCE);
		query = query.addScalar(ASSET_ID, LongType.INSTANCE);
		if (searchIdentifier.equals(SearchIdentifier.ASSET_LIST_ID)) {
			query = query.addScalar(ASSET_MAP_ID, LongType.INSTANCE);
		}
		query = query.addScalar(PARENT, LongType.INSTANCE);
		query = query.addScalar(ASSET_TYPE, StringType.INSTANCE);
		for (int i = 0; i < searchColumns.size(); i++) {
			SearchColumn sc = searchColumns.get(i);
			// Columns named id or type get no scalar, matching buildQuery, but i still advances so
			// names keep their list position; for the columns [id, /Fields/Title] only sc1path and
			// sc1 are declared.
			if (!sc.getFieldName().equals("id") && !sc.getFieldName().equals("type")) {
				query = query.addScalar("sc" + i + "path", StringType.INSTANCE);
				query = query.addScalar("sc" + i, StringType.INSTANCE);
			}
		}

		return query;
	}

	@SuppressWarnings("unchecked")
	private List<AssetSearchInfo> getTitleSearchResults(SQLQuery query, SearchIdentifier searchIdentifier)
	{
		List<Object[]> queryResults = query.list();
		List<AssetSearchInfo> results = new ArrayList<AssetSearchInfo>();
		for (Object[] o : queryResults) {
			int i =0;
			Long titleId = (Long)o[i++];
			Long titlePartnerId = (Long)o[i++];
			Long assetId = (Long)o[i++];
			// -1 marks title searches; without the map column every later position shifts down by
			// one.
			Long assetMapId = -1L;
			if (searchIdentifier.equals(SearchIdentifier.ASSET_LIST_ID)) {
				assetMapId = (Long)o[i++];
			}
			Long parent = (Long)o[i++];
			String assetType = (String)o[i++];
			Map<String, String> metaDataFields = new HashMap<String, String>(); 
			// remaining columns come in (path, value) pairs
			while (i < (o.length - 1)) {
				// With an asset-list row and one search column the array has 8 entries: i is 6
				// here, positions 6 and 7 are read, and the loop stops at 8. Values are keyed by
				// field path, so two columns with the same path keep only the later value.
				String path = (String)o[i++];
				String value = (String)o[i++];
				
				metaDataFields.put(path, value);
			}
			// An element whose enclosing element has no assetId yields a null NUMBER, which is
			// reported as parent 0.
			if (parent == null) {
				parent = 0L;
			}
			results.add(new AssetSearchInfo(titleId, titlePartnerId, assetId, assetMapId, assetType, parent, metaDataFields));
		}
		return results;
	}
	

	/**
	 * Builds an Oracle statement in two layers: an inner select runs an XQuery over each title's
	 * metadata document and returns one Asset fragment per asset element, and an outer select over
	 * xmltable turns those fragments into columns. The outer SELECT list is collected in insert
	 * while the search-column loop runs and is prepended only at the end, because its column names
	 * depend on that loop.
	 */
	protected String buildQuery(long id, List<SearchColumn> searchColumns, SearchIdentifier idType)
	{
		StringBuffer columns = new StringBuffer();
		StringBuffer query = new StringBuffer();
		StringBuffer insert = new StringBuffer();
		insert.append("SELECT ");
		insert.append(TITLE_ID + ", ");
		insert.append(PARTNER_ID + ", ");
		insert.append(ASSET_ID + ", ");
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID)) {
			insert.append(ASSET_MAP_ID + ", ");
		}
		insert.append(PARENT + ", ");
		insert.append(ASSET_TYPE);
	
		// The inner select is left open here; its closing parenthesis, which pairs with the 'from
		// (' prefix, is written after the WHERE clause.
		query.append("SELECT T.ID_       AS " + TITLE_ID + ", t.partner_id     as " + PARTNER_ID + ", ");
		query.append("xmlquery('for $i in //*[@assetId] ");
		
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID)) {
			// For asset lists, $j iterates the asset-map rows, so each map row whose ASSET_ID and
			// ASSETLIST_ID match yields its own Asset element carrying that row's ID and ORDER_.
			query.append(", $j in (#ora:xq_qry#)   (: Optimize this subexpression :) {fn:collection(\"oradb:/WFS/CMS_ASSETLIST_ASSET_MAP\")} \r\n");
		}
		// Elements named File are never returned as assets.
		query.append("where string(fn:node-name($i)) != \"File\"\r\n");
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID)) {
			query.append(" and $j/ROW/ASSET_ID=$i/@assetId\r\n");
			query.append(" and $j/ROW/ASSETLIST_ID=");
			query.append(id);
			query.append("\r\n");
		}
		query.append("return <Asset assetId=\"{$i/@assetId}\" ");
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID)) {
			query.append("assetMapId=\"{$j/ROW/ID}\" ");
		}
		// parent takes the assetId of the enclosing element and is empty when that element has
		// none.
		query.append("parent=\"{$i/../@assetId}\" ");
		
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID)) {
			query.append(" order=\"{$j/ROW/ORDER_}\" ");
		}
		query.append(">");
		query.append("<assetType>{node-name($i)}</assetType>");
	
		for (int i = 0; i < searchColumns.size(); i++) {
			String field = searchColumns.get(i).getFieldName();
			// The field name is appended to $i as an XPath step, so /Fields/Title becomes
			// {$i/Fields/Title}; the same text is stored in the path attribute so the row mapper
			// can key the value by it. Single quotes are doubled because the XQuery sits inside a
			// single-quoted SQL literal.
			if (!field.equals("id") && !field.equals("type")) {
				String col = "sc" + i;
				String fieldLiteral = escapeLiteral(field);
				query.append("<");
				query.append(col);
				query.append(" path=\"");
				query.append(fieldLiteral);
				query.append("\">{$i");
				query.append(fieldLiteral);
				query.append("}</");
				query.append(col);
				query.append(">");
				// Both xmltable columns are capped at varchar2(2000); path comes before value,
				// matching the scalar pairs declared in buildSqlQuery.
				columns.append(", " + col + "path varchar2(2000) path '" + col + "/@path'");
				insert.append(", " +col + "path");
				columns.append(", " +col + " varchar2(2000) path '" + col + "'");
				insert.append(", " +col);
			}
		}
	
		query.append("</Asset>'\r\n");
		query.append("passing sys_nc_rowinfo$ RETURNING CONTENT) as assetInfo \r\n");
		query.append("FROM PMM_TITLE T \r\n");
		query.append("JOIN mdm_metadata mdm \r\n");
		// Titles are joined to their metadata by matching mdmdocid against the documentId
		// attribute of the ECMFSpec root.
		query.append("ON ( t.mdmdocid   = extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId')) \r\n");
		query.append("join  pmm_titlestatus titlestatus  \r\n");
		query.append("on( titlestatus.id_ = t.titlestatusid) \r\n");
		query.append("where t.id_ ");
		// If title ID is specified, get the title.  Otherwise, find all assets in the asset list.
		if (idType.equals(SearchIdentifier.TITLE_ID)) {
			query.append(" = ");
			query.append(id);
		} else {
			query.append("in(select title_id from cms_assetlist_asset_map where assetlist_id = ");
			query.append(id);
			query.append(")");
		}
		// Only titles whose status id is not 5 and that have no originaltitle_id are searched.
		query.append(" and titlestatusid <> 5  and (t.originaltitle_id is null)");
		// The parenthesis closes the inner select aliased rv; xmltable then turns each Asset
		// element in rv.assetinfo into one row.
		query.append(") rv, xmltable('for $i in /Asset return $i' passing rv.assetinfo columns ");
		query.append(ASSET_ID + " NUMBER path '@" + ASSET_ID + "', ");
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID)) {
			query.append(ASSET_MAP_ID + " NUMBER path '@" + ASSET_MAP_ID + "', ");
		}
		query.append(PARENT + " number path '@" + PARENT + "', ");
		query.append(ASSET_TYPE + " varchar2(500) path '" + ASSET_TYPE + "' ");
		query.append(columns);
		// Asset list results are ordered by the asset map order
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID)) {
			query.append(", order_ number path '@order'");
			query.append(") xtab order by order_ ");
		} else {
			query.append(") xtab");
		}

		insert.append(" from (");
	
		// For a title search with no usable columns the result reads SELECT titleId, partnerId,
		// assetId, parent, assetType from (SELECT T.ID_ AS titleId, ... ) rv, xmltable(...) xtab.
		query.insert(0, insert);
	
		return query.toString();
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeLiteral(String value) {
		// A null value passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public String getServiceName() {
		return "Asset Info Provider";
	}

	/**
	 * No resources are held, so the lifecycle hooks do nothing.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

}
