package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.SearchColumn;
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
import org.springframework.transaction.annotation.Transactional;

/**
 * The implementation of the IAssetInfoProvider interface. This class provides 
 * methods for getting various asset information given title Ids and AssetList 
 * Ids
 *
 */
public class AssetInfoProvider implements IAssetInfoProvider {

	private static final String ASSET_TYPE = "assetType";
	private static final String PARENT = "parent";
	private static final String ASSET_ID = "assetId";
	private static final String ASSET_MAP_ID = "assetMapId";
	private static final String TITLE_ID = "titleId";
	private static final String PARTNER_ID = "partnerId";
	
	/**
	 * Used to identify which asset information to return
	 */
	@SuppressWarnings("hiding")
	enum SearchIdentifier {
		TITLE_ID,
		ASSET_LIST_ID
	}
	/**
	 * Log4j logger
	 */
	private static final Logger logger = Logger.getLogger(AssetInfoProvider.class);
	
	/**
	 * Get the Hibernate SessionFactory to be used in constructing SQL statements.
	 * 
	 * @return the non-null Hibernate SessionFactory
	 * @throws IllegalStateException if the SessionFactory could not be acquired
	 */
	private SessionFactory getSessionFactory()
	{
		try {
			return HibernateContext.getContext().getSessionFactory();
		} catch(Exception e) {
			logger.error("Could not get SessionFactory",e);
			throw new IllegalStateException("Could not get SessionFactory");
		}
	}	
	

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.cms.title.search.IAssetInfoProvider#getAssetInfo(long, java.util.List)
	 */
	@Transactional
	public List<AssetSearchInfo> getAssetInfo(long titleId, List<SearchColumn> searchColumns) 
	{
		String queryStr = buildQuery(titleId, searchColumns, SearchIdentifier.TITLE_ID);
		logger.debug(queryStr);
		SQLQuery query = buildSqlQuery( queryStr, searchColumns, SearchIdentifier.TITLE_ID);
		return getTitleSearchResults(query, SearchIdentifier.TITLE_ID); 
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.cms.title.search.IAssetInfoProvider#getTitleAssetInfo(java.lang.Long, java.util.List)
	 */
	@Transactional
	public List<AssetSearchInfo> getTitleAssetInfo(Long assetListId, List<SearchColumn> searchColumns) 
	{
		String queryStr = buildQuery(assetListId, searchColumns, SearchIdentifier.ASSET_LIST_ID);		
		logger.debug(queryStr);
		SQLQuery query = buildSqlQuery( queryStr, searchColumns, SearchIdentifier.ASSET_LIST_ID);
		return getTitleSearchResults(query, SearchIdentifier.ASSET_LIST_ID); 
	}
	
	
	/**
	 * Creates an SQLQuery object for searching that includes scalars for each meta data field
	 * being returned.
	 * 
	 * @param queryStr the query string to use for the SQLQuery object.
	 * @param searchColumns the fields that the caller is interested in.
	 * @param searchIdentifier indicates the type of asset information being returned
	 * @return a fully configured SQLQuery object for retrieving title information
	 */
	private SQLQuery buildSqlQuery( String queryStr, List<SearchColumn> searchColumns, SearchIdentifier searchIdentifier )
	{			
		SQLQuery query = this.getSessionFactory().getCurrentSession().createSQLQuery(queryStr);
		
		query = query.addScalar(TITLE_ID, new LongType());
		query = query.addScalar(PARTNER_ID, new LongType());
		query = query.addScalar(ASSET_ID, new LongType());
		if ( searchIdentifier.equals(SearchIdentifier.ASSET_LIST_ID) )
		{
			query = query.addScalar(ASSET_MAP_ID, new LongType());
		}
		query = query.addScalar(PARENT, new LongType());
		query = query.addScalar(ASSET_TYPE, new StringType());

		for (int i=0; i<searchColumns.size(); i++)	
		{
			SearchColumn sc = searchColumns.get(i);
			if (!((sc.getFieldName().equals("id")) || (sc.getFieldName().equals("type"))))
			{
				query = query.addScalar("sc"+i+"path", new StringType());
				query = query.addScalar("sc"+i, new StringType());
			}
		}
		return query;
	}
	
	
	/**
	 * Get the brief asset information list after a search completes.
	 * 
	 * @param query The query object to be used to retrieve the information
	 * @param searchIdentifier indicates what type of information to retrieve
	 * @return list of tile search results
	 * 
	 */
	private List<AssetSearchInfo> getTitleSearchResults( SQLQuery query, SearchIdentifier searchIdentifier )
	{
		List<Object[]> queryResults = (List<Object[]>) query.list();

		List<AssetSearchInfo> results = new ArrayList<AssetSearchInfo>();

		for (Object[] row : queryResults) 
		{
			int i=0;
			Long titleId = (Long)row[i++];
			Long titlePartnerId = (Long)row[i++];		
			Long assetId = (Long)row[i++];
			Long assetMapId = -1L;
			if ( searchIdentifier.equals(SearchIdentifier.ASSET_LIST_ID) )
			{
				assetMapId = (Long)row[i++];
			}
			Long parent = (Long)row[i++];			
			String assetType = (String)row[i++];
			
			Map<String, String> metaDataFields = new HashMap<String, String>();		
			while (i<row.length-1)
			{
				String path = (String)row[i++];	
				String value = (String)row[i++];
				metaDataFields.put(path,value);
			}
			if (parent == null)
			{
				parent = 0L;
			}
			results.add(new AssetSearchInfo(titleId, titlePartnerId, assetId, assetMapId, assetType, parent, metaDataFields));

		}	
		return results;
	}
	
		
	/**
	 * Build the query used to return the information regarding the assets associated 
	 * with a particular title or associated to a particular assetlist, setting the parent
	 * key on each single asset result
	 * (so there is one <Asset> for each asset associated to a title or associated to a particular assetlist).
	 * The select clause provides the assetType, which is the node-name of the asset element.
	 * One sub-tag is added for each requested metadata field except "type",
	 * named with the column number (sc+column_number) and carrying the field in its path attribute.
	 * 
	 * @param id The ID value, can either be a title ID or assetlist ID depending on the value provided
	 * @param searchColumns the fields that the caller is interested in
	 * @param idType indicates whether the id is a title ID or an assetlist ID
	 * @return the query string for retrieving asset information  
	 */
	protected String buildQuery(long id, List<SearchColumn> searchColumns, SearchIdentifier idType) 
	{
		StringBuffer columns = new StringBuffer();		

		StringBuffer query = new StringBuffer();
		StringBuffer insert = new StringBuffer();
		insert.append("SELECT ");
		insert.append("titleId, ");
		insert.append("partnerId, ");
		insert.append("assetId, ");
		if ( idType.equals(SearchIdentifier.ASSET_LIST_ID) )
		{
			insert.append("assetMapId, ");
		}
		insert.append("parent, ");	
		insert.append("assetType");

		// XML query
		query.append("SELECT T.ID_       AS titleId, t.partner_id     as partnerId, ");
		query.append("xmlquery('for $i in //*[@assetId] " );
		if ( idType.equals(SearchIdentifier.ASSET_LIST_ID) )
		{
			query.append(", $j in (#ora:xq_qry#)   (: Optimize this subexpression :) {fn:collection(\"oradb:/WFS/CMS_ASSETLIST_ASSET_MAP\")} \r\n");
		}
		query.append("where string(fn:node-name($i)) != \"File\"\r\n");
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID) )
		{
			 query.append(" and $j/ROW/ASSET_ID=$i/@assetId\r\n");
			 query.append(" and $j/ROW/ASSETLIST_ID=" );
			 query.append(id);
			 query.append("\r\n");
		}
		query.append("return <Asset assetId=\"{$i/@assetId}\" ");
		if ( idType.equals(SearchIdentifier.ASSET_LIST_ID) )
		{
			query.append("assetMapId=\"{$j/ROW/ID}\" ");
		}		
		query.append("parent=\"{$i/../@assetId}\" ");
		if ( idType.equals(SearchIdentifier.ASSET_LIST_ID) )
		{
			query.append(" order=\"{$j/ROW/ORDER_}\" ");
		}
		query.append(">" ); 
		query.append("<assetType>{node-name($i)}</assetType>" ); 
		for (int i=0; i<searchColumns.size(); i++)	
		{
			String field = searchColumns.get(i).getFieldName();
			if (!field.equals("id") && !field.equals("type")){
				String col = "sc"+i;	
				query.append("<");
				query.append(col);
				query.append(" path=\"");
				query.append(escapeSqlLiteral(escapeAttribute(field)));
				query.append("\">{$i");
				query.append(escapeSqlLiteral(field));
				query.append("}</");
				query.append(col);
				query.append(">");

				columns.append(", "+col+"path"+" varchar2(2000) path '"+col+"/@"+"path"+"'");
				insert.append(", "+col+"path");
				columns.append(", "+col+" varchar2(2000) path '"+col+"'");
				insert.append(", "+col);
			}
		}
		query.append("</Asset>'\r\n");
		query.append("passing sys_nc_rowinfo$ RETURNING CONTENT) as assetInfo \r\n");

		query.append("FROM PMM_TITLE T \r\n");
		query.append("JOIN mdm_metadata mdm \r\n");
		query.append("ON ( t.mdmdocid   = extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId')) \r\n");
		query.append("join  pmm_titlestatus titlestatus  \r\n");
		query.append("on( titlestatus.id_ = t.titlestatusid) \r\n");
		query.append("where t.id_ " );
		if (idType.equals(SearchIdentifier.TITLE_ID) )
		{
			query.append(" = "); 
			query.append(id);
		}
		else
		{
			query.append("in(select title_id from cms_assetlist_asset_map where assetlist_id = "); 
			query.append(id);
			query.append(")");
		}		
		query.append(" and titlestatusid <> 5  and (t.originaltitle_id is null)");
		query.append(") rv, xmltable('for $i in /Asset return $i' passing rv.assetinfo columns " );
		
		query.append("assetId NUMBER path '@assetId', ");
		if ( idType.equals(SearchIdentifier.ASSET_LIST_ID) )
		{
			query.append("assetMapId NUMBER path '@assetMapId', ");
		}

		query.append("parent number path '@parent', ");
		query.append("assetType varchar2(500) path 'assetType' ");	
		
		query.append(columns);
		if (idType.equals(SearchIdentifier.ASSET_LIST_ID) )
		{	
			query.append(", order_ number path '@order'");
			query.append(") xtab order by order_ ");		
		}
		else
		{
			query.append(") xtab");
		}
		insert.append(" from (");
		query.insert(0,insert);
		
		return query.toString(); 

	}	

	/**
	 * Escapes a value for use as the content of an attribute in an XQuery
	 * direct element constructor.
	 */
	private static String escapeAttribute(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
				.replace("{", "{{").replace("}", "}}");
	}

	/**
	 * Escapes a value for use inside an SQL string literal.
	 */
	private static String escapeSqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.cms.title.search.IAssetInfoProvider#getServiceName()
	 */
	public String getServiceName() {		
		return "Asset Info Provider";
	}		
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.cms.title.search.IAssetInfoProvider#start()
	 */
	public void start() 
	{
		// Nothing to do here
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.cms.title.search.IAssetInfoProvider#stop()
	 */
	public void stop() 
	{
		// Nothing to do here
	}

}
