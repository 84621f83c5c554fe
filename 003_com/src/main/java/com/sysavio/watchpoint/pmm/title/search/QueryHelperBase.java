/*
 * Builds pieces of a SQL title search into buffers the caller supplies: result-column lists with
 * their ORDER BY, joins onto site, metadata and content-class tables, GROUP BY, a row_number
 * window and a WHERE condition tree. Every piece uses the fixed aliases below (T, dst, mdm, cc).
 * The joins and the field expressions must therefore go into one query for their references to
 * resolve. Field and condition text comes from the helper builders held as fields. Asset
 * expressions need setAssetSearchQueryBuilder to have been called first.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

public class QueryHelperBase {
	
	public static final String SPACEY_ON = "\r\nON (";
	
	protected static final String MDM_ALIAS = "mdm";
	protected static final String PMM_TITLE = "PMM_TITLE";
	public static final String TITLE_ALIAS = "T";
	private static final String FIELD_ALIAS_BASE = "sc";
	/**
	 * Fallback sort on descending title id. It is also appended as the tiebreaker after any other
	 * sort.
	 */
	protected static final SortingInfo DEFAULT_SORT = new SortingInfo("id", SortOrder.DESCENDING,
			"", FieldType.PMM_TITLE);
	protected static final String SITE_ALIAS = "dst";
	protected static final String CONTENT_CLASS_ALIAS = "cc";
	
	protected static final String TITLE_ID = TITLE_ALIAS + ".id_";
	protected static final String ORIG_TITLE_ID = TITLE_ALIAS + ".ORIGINALTITLE_ID";

	protected TitleSiteJoinBuilder tsjb = new TitleSiteJoinBuilder();
	protected SiteQueryBuilder ssqb = new SiteQueryBuilder();
	protected TitleMetaDataConditionBuilder tmcb = TitleSearchWorkFactory.createTitleMetaDataConditionBuilder();
	protected TitleSearchQueryBuilder tsqb = new TitleSearchQueryBuilder();
	private AssetSearchQueryBuilder assetSearchQueryBuilder;
	
	/**
	 * Fills joins, fieldsInner, fieldsOuter and orderBy in one pass over searchColumns. A result
	 * column at list index i is selected in the inner list as its expression, QueryConstants.AS,
	 * then sc<i>, and is named sc<i> in the outer list. Aliases keep the list index, so numbers
	 * are skipped where id columns are left out. For example, columns [title id, title name] emit
	 * only index 1, giving outer "sc1".
	 */
	protected void populateResultFieldJoins(List<SearchColumn> searchColumns, StringBuilder joins,
			StringBuilder fieldsInner,
			StringBuilder fieldsOuter, StringBuilder orderBy, SortingInfo sortInfo)
	{
		if ( sortInfo == null ) {
			sortInfo = DEFAULT_SORT;
		}
		
		// A title id sort is written first, so the column loop never sets ORDER BY and
		// cleanupOrderBy only adds the prefix.
		if ( sortInfo.isTitleSort() && sortInfo.getSortItemName().equals("id")){
			orderBy.append(getTitleSort(sortInfo));
		}
		
		boolean appendedStatus = false;
				
		int i = 0;
		for (; i<searchColumns.size(); i++) {
			SearchColumn sc = searchColumns.get(i);
			String fieldName = sc.getFieldName();
			String field = "";
				
			// the title id column is not selected as a result field
			if ( isResultColumn(sc) ){
				if ( sc.getFieldType().equals(FieldType.PMM_TITLE)) {
					
					// Status is selected as its description from a joined status table. The join
					// is added once, however many status columns appear.
					if ( sc.getFieldName().equals("status") ) {
						if ( !appendedStatus ) {
							joins.append("\r\nJOIN  PMM_TITLESTATUS TITLESTATUS ON( TITLESTATUS.ID_ = T.TITLESTATUSID) "); 
							appendedStatus = true;
						}
						field = "TITLESTATUS.DESCRIPTION";
					} else if ( fieldName.equals("doc") ) {
						field = TitleSearchWorkFactory.getDocument();
					} else {
						field = new StringBuilder(
							TITLE_ALIAS).append(".").append(
								DBNameFinder.getInstance().getColumnName(Title.class, fieldName)).
								toString();
					}
					
				} else if ( sc.getFieldType().equals(FieldType.SITE) ) {
					field = new StringBuilder(SITE_ALIAS).append(".").append(
							ssqb.getField(fieldName)).
							toString();
				} else if ( sc.getFieldType().equals(FieldType.ASSET)){
					// Multi-value fields and fields in the "/" section use the multi-value select.
					// Others use a single extracted value.
					if ( sc.isMultiValue() || sc.getSectionType().equals("/")){
						field = assetSearchQueryBuilder.getMultiValueSelect(sc.getSectionType(), sc.getFieldName());
					} else {
						field = assetSearchQueryBuilder.getExtractValue(sc.getSectionType(), sc.getFieldName());
					}
				}
						
				fieldsInner.append(field);
				fieldsInner.append(QueryConstants.AS);
				fieldsInner.append(FIELD_ALIAS_BASE+i);
					
				// Only the first column that matches the sort sets ORDER BY, using its expression
				// rather than its alias, with the default id sort as tiebreaker. If no column
				// matches, cleanupOrderBy builds the clause afterwards.
				if ( orderBy.length() == 0 ){
					if ( isMetaDataOrderFieldMatch(sortInfo, sc) || isTitleOrderFieldMatch(sortInfo, sc) ){
						orderBy.append(field);
						orderBy.append( " ");
						orderBy.append(sortInfo.getOrder().getSql());
						
						orderBy.append(", ");
						orderBy.append(getTitleSort(DEFAULT_SORT));
					}
				}
									
				fieldsOuter.append( FIELD_ALIAS_BASE );
				fieldsOuter.append(i);
					
				// The separator is written only when a later column is emitted, so a skipped last
				// id column leaves no trailing ", ".
				if ( hasLaterResultColumn(searchColumns, i) ) {
					fieldsInner.append(", ");
					fieldsOuter.append(", ");
				}

			}
		}

		cleanupOrderBy(orderBy, sortInfo, i);
	}

	/**
	 * Left-joins the site table as dst, so titles with no site row are kept. Any site type other
	 * than DISTRIBUTION_SITE gets the tracking table.
	 */
	protected void joinOntoSite(StringBuffer query, SiteType siteType) {
		
		String tableName = siteType == SiteType.DISTRIBUTION_SITE ?
				"SITES_DISTSITETITLE" : "SITES_TRACKSITETITLE";
		
		query.append("\r\nLEFT JOIN ");
		query.append(tableName);
		query.append(" ");
		query.append(SITE_ALIAS);
		query.append(SPACEY_ON);
		query.append(tsjb.getJoin(TITLE_ALIAS, SITE_ALIAS));
		query.append(")");
	}
	
	/**
	 * Joins the site or plain metadata table as mdm, matching t.mdmdocid to the document id
	 * expression from TitleSearchWorkFactory.
	 */
	protected void joinOntoMdm(StringBuffer query, boolean isSite)
	{
		query.append(" \r\n");
		query.append("JOIN ");
		query.append(isSite ? "mdm_metadata_site " : "mdm_metadata ");
		query.append(MDM_ALIAS);
		query.append(SPACEY_ON + String.format(" t.mdmdocid   = %s)", TitleSearchWorkFactory.getDocumentId()));		
	}

	/**
	 * If the column loop left orderBy empty, this sorts by the sort field itself (a title column,
	 * an extracted metadata value or a site field), then by the default id sort. In every case it
	 * ends by prefixing "ORDER BY ".
	 */
	private void cleanupOrderBy(StringBuilder orderBy, SortingInfo sortInfo, int currentFieldIndex) {
		if ( orderBy.length() == 0 ) {
			if ( sortInfo.isTitleSort() ) {
				String fieldName = sortInfo.getSortItemName();
				orderBy.append(TITLE_ALIAS);
				orderBy.append(".");
				orderBy.append(DBNameFinder.getInstance().getColumnName(Title.class, fieldName));
			} else if ( sortInfo.isMetaDataSort() ) {
				orderBy.append(assetSearchQueryBuilder.getExtractValue(sortInfo.getAssetType(), sortInfo.getSortItemName()));
				
			} else if ( sortInfo.getFieldType().equals(FieldType.SITE)) {
				orderBy.append(SITE_ALIAS);
				orderBy.append(
					new StringBuilder(".").append(ssqb.getField(sortInfo.getSortItemName())).
							toString());
			}
			orderBy.append( " ");
			orderBy.append(sortInfo.getOrder().getSql());
			orderBy.append(", ");
			orderBy.append(getTitleSort(DEFAULT_SORT));
		}
						
		orderBy.insert(0, "ORDER BY ");
	}
	
	/**
	 * True when sorting on metadata and the column is an asset field with the same section and
	 * name.
	 */
	private boolean isMetaDataOrderFieldMatch(SortingInfo sortInfo, SearchColumn sc) {
		if( sortInfo.isMetaDataSort() && 
			sc.getFieldType().equals(FieldType.ASSET) &&
			sortInfo.getAssetType().equals(sc.getSectionType()) &&
			sortInfo.getSortItemName().equals(sc.getFieldName()) ){

			return true;
		}
		return false;
	}
	
	/**
	 * True for a title sort against any non-asset column of the same name, so a site column with
	 * that name also matches.
	 */
	private boolean isTitleOrderFieldMatch(SortingInfo sortInfo, SearchColumn sc) {
		if ( sortInfo.isTitleSort() && 
			 !sc.getFieldType().equals(FieldType.ASSET) &&
			 sortInfo.getSortItemName().equals(sc.getFieldName())){
			return true;
		}

		return false;
	}

	/**
	 * Looks ahead for a column that will be emitted, which decides whether a separator follows the
	 * column at index.
	 */
	private boolean hasLaterResultColumn(List<SearchColumn> searchColumns, int index) {
		for (int j = index + 1; j < searchColumns.size(); j++) {
			if ( isResultColumn(searchColumns.get(j)) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every asset column is a result column. Title and site columns named id are skipped.
	 */
	private boolean isResultColumn(SearchColumn sc) {
		return sc.getFieldType().equals(FieldType.ASSET) || !sc.getFieldName().equals("id");
	}
	
	/**
	 * Renders "T.<column> <direction>" for a title field. For example, DEFAULT_SORT gives the id
	 * column followed by the descending SQL keyword.
	 */
	private String getTitleSort(SortingInfo sortInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append(TITLE_ALIAS);
		sb.append(".");
		sb.append(DBNameFinder.getInstance().getColumnName(Title.class, sortInfo.getSortItemName()));
		sb.append(" ");
		sb.append(sortInfo.getOrder().getSql());
		return sb.toString();
	}

	
	protected void appendGroupByTitleId(StringBuffer sb) {
		sb.append("\r\n");
		sb.append("GROUP BY ");
		sb.append(TITLE_ID);
	}
	
	/**
	 * Wraps a complete ORDER BY clause, such as the one built by populateResultFieldJoins, in a
	 * row_number window aliased rnum. The leading comma lets it follow a select list.
	 */
	protected String getRowNumWOrderBy(String orderBy) {
		return new StringBuilder(", row_number() over (").append(orderBy).append(") as rnum").toString();
	}

	
	/**
	 * Restricts cc.content_class_type_id: SERIES keeps type 1, and any other mode keeps 0, 2 and
	 * 3. Null adds nothing. Because the text starts with AND, the query needs joinToContentClass
	 * and an existing condition before it.
	 */
	protected void addCriteriaMode(CriteriaMode critMode, StringBuffer query) {
		
		if ( critMode == null ){
			return;
		}
		
		query.append(" AND ");
		query.append(CONTENT_CLASS_ALIAS);
		query.append(".");
		if ( critMode.equals(CriteriaMode.SERIES )) {
			query.append("content_class_type_id = 1 ");
		} else {
			query.append("content_class_type_id in (0,2,3) ");
		}
	}
	
	/**
	 * Inner-joins pmm_content_class as cc on the title's content_class_id, so titles without a
	 * content class are dropped.
	 */
	protected void joinToContentClass(StringBuffer query) {
		query.append("\r\nJOIN pmm_content_class ");
		query.append(CONTENT_CLASS_ALIAS);
		query.append(" ON(");
		
		query.append(TITLE_ALIAS);
		query.append(".");
		query.append("content_class_id = ");
		query.append(CONTENT_CLASS_ALIAS);
		query.append(".ID)"); 
	}

	/**
	 * Writes a condition tree recursively. Leaf predicates go to the builder for their left-hand
	 * field type. Lists are wrapped in parentheses with the list's SQL operator between children.
	 */
	protected void buildConditionRec(StringBuffer query,
			ExpNode condition) {
		if ( condition instanceof ExpValue ) {
			Predicate predicate = ((ExpValue)condition).getPredicate();
			switch ( predicate.getFieldTypeLhs() ) {
			case ASSET:
				query.append(tmcb.getCondition(predicate));
				break;
			case PMM_TITLE:
				query.append(tsqb.getCondition(predicate, TITLE_ALIAS));
				break;
			case SITE:
				query.append(ssqb.getCondition(predicate, SITE_ALIAS));
				break;
			default:
				// other field types add no condition
				break;
			}
		} else if ( condition instanceof ExpList ) {
			ExpList list = (ExpList)condition;
			List<ExpNode> nodes = list.getNodes();
			// An empty list adds nothing, not "()", and no operator is written for it in the
			// parent list.
			if ( nodes.isEmpty() ) {
				return;
			}
			String listOperator = list.getSqlOperator();
						
			// The saved lengths let output be rolled back with setLength. A child that writes
			// nothing is removed together with the operator written before it. A list whose
			// children all write nothing loses its "(". For example, list [a, empty, b] gives
			// "(a<op>b)".
			int listStart = query.length();
			query.append("(");
			boolean written = false;
			for ( int i = 0; i < nodes.size(); i++ ) {
				ExpNode node = nodes.get(i);
				int mark = query.length();
				if ( written ) {
					query.append(listOperator);
				}
				int start = query.length();

				buildConditionRec(query, node);
				
				if ( query.length() == start ) {
					query.setLength(mark);
				} else {
					written = true;
				}
			}
			if ( written ) {
				query.append(")");
			} else {
				query.setLength(listStart);
			}
		}
	}

	/**
	 * Must be set before any asset column or metadata sort is processed, since those paths call
	 * this builder.
	 */
	public void setAssetSearchQueryBuilder(
			AssetSearchQueryBuilder assetSearchQueryBuilder) {
		this.assetSearchQueryBuilder = assetSearchQueryBuilder;		
	}

	/**
	 * Passes the factory to the metadata condition builder used for asset predicates.
	 */
	public void setConditionBuilderFactory(ConditionBuilderFactory factory) {
		tmcb.setConditionBuilderFactory(factory);
	}

	
}
