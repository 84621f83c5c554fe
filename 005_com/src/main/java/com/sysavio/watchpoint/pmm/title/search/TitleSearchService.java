/*
 * Serves title searches through two back ends. Id lookups, counts, quick searches and multi-field
 * searches build SearchParameters and hand an expression tree to the Elasticsearch service looked
 * up in the ServiceRegistry, turning checked failures into runtime or InvalidSrchException errors.
 * The other lookups turn a TitleFilter into SQL through TitleSearchQueryHelper and run it as
 * Hibernate Work, reading ids, columns and counts from the JDBC result set. Title entities are
 * then loaded by id with a Criteria query. start wires one shared set of condition and query
 * builders into both lazily created query helpers.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.exception.TitleSearchException;
import com.ericsson.cms.search.exception.TitleSearchRuntimeException;
import com.ericsson.cms.search.predicate.PredicateUtil;
import com.ericsson.cms.search.util.ElasticSearchSettingsUtil;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.InvalidSrchException;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.QueryBuilderFactory;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.postgresql.PgConditionBuilder;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.search.binding.BindVariable;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchPhaseExecutionException;
import org.elasticsearch.client.transport.NoNodeAvailableException;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.hibernate.jdbc.Work;

/**
 * Perform all search operations, Some operations are at title level 
 * and some are at the site level.
 */
@SuppressWarnings("Duplicates") 
public class TitleSearchService implements ITitleSearchService {

	private static final Logger logger = Logger.getLogger(TitleSearchService.class.getName());

	/**
	 * Set once start has wired the query builders into the helpers, so later calls to start skip
	 * the setup.
	 */
	private boolean isInited = false;
	/**
	 * Created lazily by getSearchQueryHelper; every SQL-backed method here builds its query
	 * through this helper.
	 */
	private TitleSearchQueryHelper searchQueryHelper;
	private TitleQuickSearchQueryHelper qsQueryHelper;
	
	public static final String DATABASE_TIME_PATTERN = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}[.]{1}\\d{1} [+]{1}\\d{1}:\\d{2}";
	public static final int DATABASE_TIME_START_INDEX = 11;
	public static final int DATABASE_TIME_END_INDEX = 19;

	/**
	 * Returns the session factory of the current Hibernate context.
	 */
	protected SessionFactory getSessionFactory() {
		// Any failure reaching the Hibernate context is logged with its cause and rethrown as
		// IllegalStateException, so callers see one unchecked type.
		try {
			return HibernateContext.getContext().getSessionFactory();
		} catch (Exception e) {
			logger.error("Could not get SessionFactory", e);
			throw new IllegalStateException("Could not get SessionFactory");
		}
	}

	/**
	 * Page size for the paged Elasticsearch id fetches, and the single page size used by
	 * getSeriesInfos.
	 */
	private static final int PAGESIZE = 1000;
	
	private static final String ADVANCED_SEARCH_ERROR = "Advanced search error";
	private static final String QUICK_SEARCH_ERROR = "Quick search error";
	private static final String ELASTICSEARCH_NOT_AVAILABLE = "Elastic Search not available.";
	/**
	 * Field pattern handed to the multi-field search so the file path is matched against the
	 * locator URI of every FILE block, whatever its parent.
	 */
	private static final String FILE_FIELDS_NAME_WITH_WILDCARD = "*/FILE/Fields/Locator/Uri";
	/**
	 * Left-hand field of the site-id IN predicate that getSiteTitleIdsfromES adds to the caller's
	 * condition.
	 */
	private static final String DISTRIBUTION_SITE_ID = "distributionSiteId";

	/**
	 * Utility for i18n
	 */
	private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");
	
	@Override
	public String getServiceName() {
		return "Title Search";
	}

    /**
     * Builds one SearchSchemaHelper and shares it between the condition and query builder
     * factories, then gives the same factory and asset query builder to both helpers, so both
     * generate SQL from one schema view.
     */
    @Override
    public void start() {
        // The flag is read outside the lock; a second caller that gets past it repeats the setup
        // inside synchronized.
        if (!isInited) {
            synchronized (this) {
                SearchSchemaHelper searchSchemaHelper = new SearchSchemaHelper();
                ConditionBuilderFactory conditionBuilderFactory = new ConditionBuilderFactory();
                conditionBuilderFactory.setSearchSchemaHelper(searchSchemaHelper);
                QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory();
                queryBuilderFactory.setCondidtionBuilderFactory(conditionBuilderFactory);
                queryBuilderFactory.setSchemaHelper(searchSchemaHelper);
                queryBuilderFactory.setSessionFactory(getSessionFactory());
                // init runs after the session factory and schema helper are set, and before the
                // asset query builder is read from the factory.
                queryBuilderFactory.init();
                
				getSearchQueryHelper().setConditionBuilderFactory(conditionBuilderFactory);
				getSearchQueryHelper().setAssetSearchQueryBuilder(queryBuilderFactory.getAssetSearchQueryBuilder());

				getQsQueryHelper().setAssetSearchQueryBuilder(queryBuilderFactory.getAssetSearchQueryBuilder());
				getQsQueryHelper().setConditionBuilderFactory(conditionBuilderFactory);

                // Set only after both helpers hold their builders.
                isInited = true;
            }
        }
    }

	@Override
	public void stop() {
		//do nothing
	}

	/**
	 * Checks whether any title, including all copies, matches the condition.
	 * Only one id is fetched.
	 */
	public boolean checkExistenceIncludeAllcopies(ExpNode condition) {
		// A page of start 0 and size 1 limits the query to one row, which is enough to answer
		// existence.
		String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(condition, null, new PagingInfo(0, 1)), true, true, true, 
							new ArrayList<Integer>(), SiteType.DISTRIBUTION_SITE, false, new ArrayList<SearchColumn>(), 
							new ArrayList<Long>(), false);		
		// Any returned id means at least one title or copy matched.
		return (!executeQuery(queryStr).isEmpty()) ;
	}
	
	/**
	 * Returns the ids of all titles, including copies, matching the condition. No paging is applied.
	 * 
	 * @param condition
	 * @return
	 */
	public List<Long> getTitleIdsIncludeAllcopies(ExpNode condition) {
		// A TitleFilter with no paging, so every matching id is returned, in whatever order the
		// generated SQL gives.
		String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(condition, null, null), true, true, true, 
				new ArrayList<Integer>(), SiteType.DISTRIBUTION_SITE, false, new ArrayList<SearchColumn>(), 
				new ArrayList<Long>(), false);						 		
		return executeQuery(queryStr);	
	}
	
	//Returns the copies of the given master title.
	@Transactional
	public List<Title> getTitleCopies(Long masterTitleId) {		
		// The master id becomes the single string value of an EQUAL predicate on originalId,
		// matching the titles copied from that master.
		List<String> values = new ArrayList<>();
		values.add(String.valueOf(masterTitleId));
		final PredicateRightValue prv = new PredicateRightValue("originalId", "", FieldType.PMM_TITLE , 
										values, LogicalOperator.EQUAL, "integer", Boolean.FALSE);  
		// The first boolean differs from the include-all-copies queries above, and the empty
		// column list means only the id column is read.
		String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(new ExpValue(prv)), false, true, true, 
				new ArrayList<Integer>(), SiteType.DISTRIBUTION_SITE, false,  new ArrayList<SearchColumn>(), 
				new ArrayList<Long>(), false);
		List<Long> titleIds = new ArrayList<Long>();
		// Runs on the current session rather than through doWork, so the query joins the caller's
		// transaction opened by @Transactional.
		Work work = new Work() {
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = PgConditionBuilder.prepareStatement(conn, queryStr);
				try {
				ResultSet results = statement.executeQuery();
				while (results.next()) {
					titleIds.add(results.getLong(1));						 
				}
				} finally {
					statement.close();
				}
			}
		};
		
		// After the work fills titleIds, the Title entities are loaded in id order by getTitles.
		getSessionFactory().getCurrentSession().doWork(work);	
		return getTitles(titleIds);
	}
	
	//Returns the ids of master titles matching the condition, at most 10000.
	@Override
	public List<Long> getTitleIds(ExpNode condition) {
		// Paging fixes the result to the first 10000 ids; more matches are not fetched.
		PagingInfo pagingInfo = new PagingInfo(0, 10000);
		return masterSearchHelper(condition, pagingInfo, null);
	}

	//Returns the ids of master titles meeting the search fields, read as metadata search criteria.
	public List<Long> getTitleIds(List<SearchFieldNode> searchFields) {
		// The search fields are converted into an expression tree and then searched like any other
		// master condition.
		return getTitleIds(new AssetSearchQueryBuilder().convert(searchFields).toCriteria());
	}

	//Returns the master titles meeting the search fields (the rule jobs' metadata searches).
	public List<Title> search(List<? extends SearchFieldNode> searchFields) {
		// The wildcard list is copied into a List of SearchFieldNode because convert takes that
		// exact type.
		return search(new AssetSearchQueryBuilder().convert(new ArrayList<SearchFieldNode>(searchFields)).toCriteria());
	}

	//Returns the titles of the sites meeting the search fields (the rule jobs' metadata searches).
	public List<Title> getSiteTitle(List<? extends SearchFieldNode> searchFields, Collection<Integer> siteIds, SiteType siteType) {
		return getSiteTitle(new AssetSearchQueryBuilder().convert(new ArrayList<SearchFieldNode>(searchFields)).toCriteria(), siteIds, siteType);
	}
	
	
	/**
	 * Passing null as the limit makes the paged fetch stop at the index's maximum result window.
	 */
	public List<Long> getMasterTitleIdsFromES(ExpNode condition) {
		return getMasterTitleIdsFromES(condition, null);
	}
	
	/**
	 * Loads the titles with the given ids, ordered by id.
	 * 
	 * @param titleIds
	 * @return
	 */
	@Transactional
	public List<Title> getTitles(List<Long> titleIds) {
		// Null or empty input returns an empty list without touching the session.
		if (titleIds != null && !titleIds.isEmpty()) {
			Criteria crit = getSessionFactory().getCurrentSession().createCriteria(Title.class);
			// All ids go into one IN restriction, so the SQL size grows with the id list.
			crit.add(Restrictions.in("id", titleIds.toArray()));
			crit.addOrder(Property.forName("id").asc());
			return crit.list();
		}
		return new ArrayList<Title>();
	}	
	@Override
	@Transactional
	public List<Title> search(ExpNode condition) {

		// Ids come from Elasticsearch in its result order; the database load that follows sorts by
		// id instead.
		List<Long> titleIds = masterSearchHelper(condition, null, null);
		List<Title> titles = getTitles(titleIds);

		// The array keeps the Elasticsearch order: each loaded title is placed at the index of its
		// id. An id with no loaded title leaves a null slot, so the list size always equals the id
		// count.
		Title[] result = new Title[titleIds.size()];

		// Linear scan for each title, so the cost is titles times ids; the break stops at the
		// first matching position.
		for (Title t : titles) {
			Long id = t.getId();
            for (int i = 0; i < titleIds.size(); i++) {
                if (titleIds.get(i).equals(id)) {
                    result[i] = t;
                    break;
                }
            }
		}
		// Arrays.asList gives a fixed-size list backed by the array.
		return Arrays.asList(result);
	}
	
	@Deprecated
	public TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns) {
		// An empty id list short-circuits to an empty result rather than searching with an empty
		// IN predicate.
		if (titleIds.isEmpty()) {
			return new TitleSearchResult();
		}
		// The ids become an IN predicate on title id, and the page of start 0 and size 10000 caps
		// how many rows come back.
		ExpValue searchCriteria = getTitleIdsCriteria(titleIds);
		PagingInfo pagingInfo = new PagingInfo(0, 10000);
		TitleFilter filter = new TitleFilter(searchCriteria);
		filter.setPageInfo(pagingInfo);
		return getSearchResults(filter, null, searchColumns);
	}
	
	/**
	 * Same as the deprecated method except that the caller's criteria mode is passed on to the
	 * search.
	 */
	public TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns, CriteriaMode criteriaMode) {
		if (titleIds.isEmpty()) {
			return new TitleSearchResult();
		}
		ExpValue searchCriteria = getTitleIdsCriteria(titleIds);
		PagingInfo pagingInfo = new PagingInfo(0, 10000);
		TitleFilter filter = new TitleFilter(searchCriteria);
		filter.setPageInfo(pagingInfo);
		filter.setCriteriaMode(criteriaMode);
		return getSearchResults(filter, null, searchColumns);
	}
	
	/**
	 * Advanced search through Elastic Search.
	 */
	public TitleSearchResult getSearchResults(TitleFilter filter, List<Long> partnerIds, List<SearchColumn> searchColumns) {
		// Building the parameters also checks every predicate in the filter tree, so a bad
		// content-class predicate fails before any search is sent.
		SearchParameters params = 
				generateAdvanceSearchParameters(filter, partnerIds, searchColumns); 
		// Runtime exceptions are logged and rethrown as they are; checked ones are logged and
		// wrapped in TitleSearchRuntimeException.
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.advancedSearch(filter.getRootNode(), params);
		} catch (RuntimeException ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);	
			throw new TitleSearchRuntimeException(ex);
		}

	}
	
	private SearchParameters generateAdvanceSearchParameters(TitleFilter filter, List<Long> partnerIds,
			List<SearchColumn> searchColumns) {
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(filter.getPageInfo());
		bld.setSortingInfo(filter.getSortInfo());
		bld.setSearchColumns(searchColumns);
		bld.setCriteriaMode(filter.getCriteriaMode());
		bld.setPartnerIds(partnerIds);

		// The tree is walked before build so that PredicateUtil can reject a predicate before the
		// parameters are used.
		verifyContentClassPredicate(filter.getRootNode());

		return bld.build();
	}

	/**
	 * Recurses through every ExpList and checks the predicate of each ExpValue leaf; any other
	 * node type is ignored.
	 */
	private void verifyContentClassPredicate(ExpNode root) {
		if (root instanceof ExpList) {
			ExpList expList = (ExpList) root;
			for (ExpNode node : expList.getNodes()) {
				verifyContentClassPredicate(node);
			}
		} else if (root instanceof ExpValue) {
			ExpValue expValue = (ExpValue) root;
			Predicate predicate = expValue.getPredicate();
			PredicateUtil.verifyContentClassPredicate(predicate);
		}
	}

	/**
	 * count helper
	 */
	public long getTitleCount(TitleFilter filter, List<Long> partnerIds) {
		// Only criteria mode and partner ids are set: a count needs no paging, sorting or columns.
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setCriteriaMode(filter.getCriteriaMode());
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.getTitleCount(filter.getRootNode(), params);
		} catch (RuntimeException ex) {
			logger.error("Get title count error", ex);
			throw ex;
		} catch (Exception ex) {
			logger.error("Get title count error", ex);	
			throw new TitleSearchRuntimeException(ex);
		}
	}
	
	/**
	 * Searches master title ids; the criteria mode is always MASTER.
	 * 
	 * paging can be attached
	 * sorting can be atached
	 */
	private List<Long> masterSearchHelper(ExpNode condition, PagingInfo pagingInfo, SortingInfo sortInfo) {
		// Paging and sorting may be null; the criteria mode is fixed to MASTER, so only master
		// titles are searched.
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		bld.setSortingInfo(sortInfo);
		bld.setCriteriaMode(CriteriaMode.MASTER);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service = getElasticSearchService();
			// The condition is cloned before it is handed over, so the caller's tree stays as it
			// was even if the service changes what it gets.
			return service.advancedSearchIds(condition == null ? null : condition.clone(), params);
		} catch (RuntimeException ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw new TitleSearchRuntimeException(ex);
		}
	}
	
	/**
	 * Returns the ids of titles on the given sites matching the condition.
	 * 
	 * @param condition
	 * @param siteIds
	 * @param siteType
	 * @return
	 */
	public List<Long> getSiteTitleIds(ExpNode condition, Collection<Integer> siteIds, SiteType siteType ) {
		// Unlike the include-all-copies queries, the first two flags are false; the site ids and
		// site type limit the query to titles on those sites.
		String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(condition), false, false, true, siteIds, siteType, false, 
				new ArrayList<SearchColumn>(), new ArrayList<Long>(), false);
		return executeQuery(queryStr);
	}
	
	public List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType ) {
		return getSiteTitleIdsfromES(condition, siteIds, siteType, null);
	}

	public List<Title> getSiteTitle(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {		
		return getTitles(getSiteTitleIds(condition, siteIds, siteType));
	}
	
	
	/**
	 * Returns the ids of all titles, including copies, matching the filter on the given sites.
	 */
	public List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> siteIds, SiteType siteType ) {
		// Same flags as the include-all-copies queries, but limited to the given sites and using
		// the caller's whole filter, paging included.
		String queryStr = getSearchQueryHelper().getQuery(filter, true, true, true, siteIds, siteType, false, 
				new ArrayList<SearchColumn>(), new ArrayList<Long>(), false);
		return executeQuery(queryStr);	
	}
	
	/**
	 * Returns a page of site titles with the requested columns. When paging is limited,
	 * one extra row is queried to detect whether more results exist.
	 * 
	 * @param filter
	 * @param searchColumns
	 * @param siteIds
	 * @param siteType
	 * @param partnerIds
	 * @return
	 */
	public TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> searchColumns , 
			                                 Collection<Integer> siteIds, SiteType siteType, List<Long> partnerIds) {

		// The extra row is asked for only when paging has a real limit; with no paging or
		// Integer.MAX_VALUE there is nothing more to detect.
		boolean getExtraRow = ((filter.getPageInfo() != null) &&  
			(filter.getPageInfo().getMaxRecordCount() < Integer.MAX_VALUE));
		
		// The true flag before the columns asks for the requested columns and the count;
		// getExtraRow adds the row used for hasMoreResults.
		String queryStr = getSearchQueryHelper().getQuery(filter, false, false, true, siteIds, siteType, true, searchColumns, partnerIds, getExtraRow);			
		try {		
			// No bind variables are passed, so all values must already be in the generated SQL
			// string.
			return executeQuery(queryStr, searchColumns, true, filter.getPageInfo(), new ArrayList<BindVariable>(0));
		} catch (InvalidSrchException e) {
			throw new TitleSearchRuntimeException(e);
		}
	}
	
	/**
	 * Looked up on each call rather than cached.
	 */
	private IElasticSearchService getElasticSearchService() {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		return registry.lookup(IElasticSearchService.class);
	}

	
	//This delegates the quick search to Elastic Search.
	public TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String searchText, 
			TitleFilter filter, 
			List<Long> partnerIds, 
			List<SearchColumn> searchColumns) throws InvalidSrchException {

		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(filter.getPageInfo());
		bld.setSortingInfo(filter.getSortInfo());
		bld.setSearchColumns(searchColumns);
		bld.setCriteriaMode(filter.getCriteriaMode());
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		// The two specific Elasticsearch exceptions must be caught before Exception; each maps to
		// its own localized message, and every failure reaches the caller as InvalidSrchException.
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.quickSearchWithAdditionalFilters(searchText, params, filter.getRootNode());
		} catch (NoNodeAvailableException ex) {
			logger.error(QUICK_SEARCH_ERROR, ex);
			throw new InvalidSrchException(messageUtil.getMessageValue
                    ("errorEsNotAvailable"));
		} catch (SearchPhaseExecutionException ex) {
			logger.error(QUICK_SEARCH_ERROR, ex);
			throw new InvalidSrchException(messageUtil.getMessageValue
                    ("errorInvalidQuickSearch"));
		} catch (Exception ex) {
			logger.error(QUICK_SEARCH_ERROR, ex);			
			throw new InvalidSrchException(messageUtil.getMessageValue
                    ("errorFailedToPerformQuickSearch"));
		}

	}
	
	//This delegates the quick search to Elastic Search.
	public TitleSearchResult getTitlesQuickSearch(String searchText, 
			List<Long> partnerIds, 
			PagingInfo pagingInfo,
			SortingInfo sortInfo,
			List<SearchColumn> searchColumns,
			CriteriaMode criteriaMode) throws InvalidSrchException {

		// Same parameters as the filtered quick search but without a filter tree; its error
		// messages are fixed English text rather than localized.
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		bld.setSortingInfo(sortInfo);
		bld.setSearchColumns(searchColumns);
		bld.setCriteriaMode(criteriaMode);
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.quickSearch(searchText, params);
		} catch (NoNodeAvailableException ex) {
			logger.error(QUICK_SEARCH_ERROR, ex);
			throw new InvalidSrchException(ELASTICSEARCH_NOT_AVAILABLE);
		} catch (SearchPhaseExecutionException ex) {
			logger.error(QUICK_SEARCH_ERROR, ex);
			throw new InvalidSrchException("Invalid quick search criteria. Please consult the user guide for quick search syntax.");
		} catch (Exception ex) {
			logger.error(QUICK_SEARCH_ERROR, ex);			
			throw new InvalidSrchException("Error occured while performing quick search. Please check logs for more details.");
		}

	}
	
	/**
	 * Unlike the other searches, failures are not caught here; the TitleSearchException or any
	 * runtime error goes to the caller.
	 */
	protected TitleSearchResult getTitlesMultiFieldSearch(String searchText, 
			List<String> searchFieldNames, 
			PagingInfo pagingInfo,
			SortingInfo sortInfo,
			CriteriaMode criteriaMode) throws TitleSearchException {
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		bld.setSortingInfo(sortInfo);
		bld.setCriteriaMode(criteriaMode);
		bld.setSearchFiledNames(searchFieldNames);
		SearchParameters params = bld.build();
		IElasticSearchService service = getElasticSearchService();
		return service.multiFieldSearch(searchText, params);
	}
	
	/**
	 * Reads only the first column of each row as a long; a SQL NULL id would be read as 0.
	 */
	private List<Long> executeQuery(final String queryStr) {
		final List<Long> ids = new ArrayList<Long>();
		Work work = new Work() {
			public void execute(Connection conn) throws SQLException {
				// try-with-resources closes the statement, and with it its result set, even when
				// reading fails.
				try (PreparedStatement statement = PgConditionBuilder.prepareStatement(conn, queryStr)) {
				ResultSet results = statement.executeQuery();
				while (results.next()) {
					ids.add(results.getLong(1));
				}
				}
			}
		};
		doWork(work);
		return ids;
	}
    
	/**
	 * Runs the query and reads the id, the requested columns and, if asked, the total count
	 * ("cnt" column) into a search result.
	 * 
	 * @param queryStr
	 * @param searchColumns
	 * @param includeCount
	 * @param pagingInfo
	 * @param bindVariables
	 * @return
	 */
     private TitleSearchResult executeQuery(final String queryStr, final List<SearchColumn> searchColumns, final boolean includeCount, final PagingInfo pagingInfo, final List<BindVariable> bindVariables) throws InvalidSrchException  {
         // The result object is filled inside the Work and returned after doWork, since the Work
         // cannot return a value.
         final TitleSearchResult tsr = new TitleSearchResult();
         Work work = new Work() {
             public void execute(Connection conn) throws SQLException {

                 try (PreparedStatement statement = PgConditionBuilder.prepareStatement(conn, queryStr)) {

                 // Each bind variable sets its own parameter; they are applied before the query
                 // runs.
                 for (BindVariable bv: bindVariables) {
                     bv.setInStatement(statement);
                 }
                 ResultSet results = statement.executeQuery();
                 boolean fetchedCount = false;
                 int maxRecordCnt = Integer.MAX_VALUE;
                 // A null paging or a limit of zero or less means no row limit.
                 if ((pagingInfo != null) && (pagingInfo.getMaxRecordCount() > 0)) {
                     maxRecordCnt = pagingInfo.getMaxRecordCount();
                 }
                 int pageCount = 0;
                 // The limit is tested before next(), so the row just after the page is left
                 // unread for the more-results check below.
                 while ((maxRecordCnt > pageCount) && results.next()) {                    
                     pageCount++;
                     List<Object> fields = new ArrayList<Object>(searchColumns.size());
                     Long id = results.getLong(1);
                     // Column 1 is always the id and requested columns start at column 2. Once an
                     // id column is met, offset drops to 1 because it uses no SQL column. Example:
                     // columns name, id, date read name from 2, id from column 1, and date from 3.
                     int offset = 2;
                     for (int i = 0; i < searchColumns.size(); i++) {
                         SearchColumn sc = searchColumns.get(i);
                         if ("id".equals(sc.getFieldName())) {
                             //id is returned in search result. Don't need to query from database again
                             fields.add(id.toString());
                             offset = 1;
                         } else {
                             // A SQL NULL in any column becomes an empty string, so each row holds
                             // exactly one entry per requested column.
                             if (results.getObject(i + offset) == null) {
                                 fields.add("");
                             } else if (sc.getDataType().equals("date")) {
                                 fields.add(processDateColumn(sc, i + offset, results));
                             } else {
                                 fields.add(results.getString(i + offset));
                             }
                         }
                     }

                     // The count comes from the cnt column of the first row only; with no rows it
                     // is never set.
                     if (includeCount && !fetchedCount) {
                         tsr.setCount(results.getInt("cnt"));                          
                         fetchedCount = true;
                     }
                     tsr.addRow(new TitleSearchResult.SearchRow(id, fields));
                 }

                 // One more row past the page means more results exist; this relies on the query
                 // fetching the extra row.
                 if (results.next()){
                     tsr.setHasMoreResults(true);
                 }
                 }
             }
         };
         doWork(work);
         return tsr;
    }

	/**
	 * A new session is opened for each Work and always closed, so these queries run outside any
	 * current session's transaction.
	 */
	private void doWork(Work work) {
		Session session = getSessionFactory().openSession();;
		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			// On a runtime failure the running query is cancelled first; a failed cancel is only
			// logged so the original exception is still thrown.
			try {
				session.cancelQuery();
			} catch (Exception e2) {
				logger.error(e2);
			}
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * Finds the title and asset ids of assets whose file locator matches the given path.
	 */
	@Override
	public List<FileSearchResult> findAssetWithFileName(final String filePath, final String providerId) {
		final List<FileSearchResult> searchResults = new ArrayList<FileSearchResult>();

		// The query text is built with the path and provider id in it, and this statement is
		// prepared by the plain JDBC connection, not PgConditionBuilder.
		String queryStr = TitleSearchWorkFactory.getFileSearchQuery(filePath, providerId);

		Work work = new Work() {

			@Override
			public void execute(Connection conn) throws SQLException {


				try (PreparedStatement statement = conn.prepareStatement(queryStr)) {

				ResultSet resultSet = statement.executeQuery();

				while (resultSet.next()) {
					// Column 1 is read as the title id and column 2 as the asset id of each match.
					Long titleId = resultSet.getLong(1);
					Long assetId = resultSet.getLong(2);
					searchResults.add(new FileSearchResult(titleId, assetId));
				}

				}

			}
		};

		doWork(work);

		return searchResults;

	}
	
	/**
	 * Ids are turned into strings because PredicateRightValue takes string values, with integer
	 * named as the data type.
	 */
	private ExpValue getTitleIdsCriteria(List<Long> titleIds) {
		List<String> titleIdsStr = new ArrayList<String>();
		for (Long id : titleIds) {
			titleIdsStr.add(String.valueOf(id));
		}
		PredicateRightValue condition = new PredicateRightValue("id", 
				                                     "", FieldType.PMM_TITLE, titleIdsStr, 
				                                     LogicalOperator.IN, "integer", Boolean.FALSE);
		return new ExpValue(condition);	
	}

	public List<String> findFieldMatchingCriteria(final SearchColumn field, final ExpNode criteria) {
		// The helper builds a query that returns the one given field for titles matching the
		// criteria; each row's first column is collected as a string.
		String queryStr = getSearchQueryHelper().getQuery(criteria, field);
		final List<String> result = new ArrayList<String>();
		Work work = new Work() {
			
			@Override
			public void execute(Connection conn) throws SQLException {
				try (PreparedStatement statement = PgConditionBuilder.prepareStatement(conn, queryStr)) {
				
				ResultSet resultSet = statement.executeQuery();
				
				while (resultSet.next()) {
					result.add(resultSet.getString(1));
				}
				
				}
			}
		};
		
		doWork(work);
		
		return result;
		
	}

	public List<SeriesInfo> getSeriesInfos(ExpNode seasonConditions) {
		List<SeriesInfo> infos = new ArrayList<SeriesInfo>();
		// Searches the season index directly and asks only for seriesDocumentId as a string field.
		SearchParameters params = new SearchParameters();
		params.setTitleIndexType(ElasticSearchIndexType.SEASON);
		// Only one page of PAGESIZE rows is requested, so at most that many seasons are returned.
		params.setPageSize(PAGESIZE);
		params.setFields(Arrays.asList(new SearchParameters.FieldInfo("seriesDocumentId", "string")));
		try {
			IElasticSearchService service = getElasticSearchService();
			TitleSearchResult result = service.advancedSearch(seasonConditions, params);
			for (TitleSearchResult.SearchRow row : result.getRows()) {
				SeriesInfo info = new SeriesInfo();
				// A missing series document id gives a SeriesInfo with a null id rather than a
				// failed parse.
				String seriesDocumentId = row.getFirstValueAsString(0);
				info.setSeriesDocumentId(seriesDocumentId == null ? null : Long.valueOf(seriesDocumentId));
				// The row id of a season document is stored as the season asset id.
				info.setSeasonAssetId(Long.valueOf(row.getId()));
				infos.add(info);
			}
			
			return infos;
			
		} catch (RuntimeException ex) {
			logger.error("Get seiries info error", ex);
			throw ex;
		} catch (Exception ex) {
			logger.error("Get seiries info error", ex);	
			throw new TitleSearchRuntimeException(ex);
		}
	}

    protected String processDateColumn(SearchColumn sc, int pos, ResultSet results)
            throws SQLException {
        // Multi-value dates arrive as one comma-joined string; single values are read as a
        // timestamp and formatted.
        if (sc.isMultiValue()) {
            String list = results.getString(pos);
            // Each part is parsed with six fraction digits and a T separator and rewritten without
            // fraction or T; the parts are joined again with commas.
            String[] dates = list.split(",");
            StringJoiner joiner = new StringJoiner(",");

            for (String date : dates) {
                try {
                    joiner.add(GlobalDateFormatUtil.changeDateTimeFormat(date,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS" ,
                            "yyyy-MM-dd HH:mm:ss"));
                } catch (DateTimeException e) {
                    logger.error("fail to format the date " + date, e);
                    throw new TitleSearchRuntimeException(e);
                }
            }
            return joiner.toString();
        } else {
            return GlobalDateFormatUtil.formatDateTime(results.getTimestamp(pos));
        }
    }

	public TitleSearchResult getTargetedTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo,
			SortingInfo sortInfo, List<SearchColumn> searchColumns, SiteType siteType, Integer siteId, Integer siteStatus) throws InvalidSrchException {
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		
		// The caller's sortInfo is changed in place: the generic status and statusUpdateTime sort
		// names become keys for the given site.
		if ("statusUpdateTime".equalsIgnoreCase(sortInfo.getSortItemName())) {
			sortInfo.setSortItemName(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteId));
		}
		if ("status".equalsIgnoreCase(sortInfo.getSortItemName())) {
			sortInfo.setSortItemName(ElasticSearchUtil.createSiteStatusKey(siteId));	
		}
		
		bld.setSortingInfo(sortInfo);
		// siteId is unboxed here, so it must not be null; the columns and site status are keyed to
		// this site.
		bld.setSearchColumns(searchColumns, siteId.intValue());
		// The criteria mode is fixed to SITE whatever the caller passes.
		bld.setCriteriaMode(CriteriaMode.SITE);
    	bld.setSiteId(siteId); 
        bld.setSiteStatus(siteType, siteStatus);
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service  = getElasticSearchService();
			return service.quickSearch(searchText, params);
		} catch (NoNodeAvailableException ex) {
			logger.error("Targeted Titles search error", ex);
			throw new InvalidSrchException("Elastic Search not available.");
		} catch (SearchPhaseExecutionException ex) {
			logger.error("Targeted Title search error", ex);
			throw new InvalidSrchException("Invalid search criteria. Please consult the user guide for Targeted Title search syntax.");
		} catch (Exception ex) {
			logger.error("Site title Quick search error", ex);			
			throw new InvalidSrchException("Error occured while performing Targeted Title search. Please check logs for more details.");
		}
	
	}

	/**
	 * Returns a count per site id, computed by the Elasticsearch service from the filter tree.
	 */
	public Map<Long, Long> getCountBySite(TitleFilter filter, List<Long> partnerIds) {
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(filter.getPageInfo());
		bld.setSortingInfo(filter.getSortInfo());
		bld.setCriteriaMode(filter.getCriteriaMode());
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.countSiteById(filter.getRootNode(), params);
		} catch (RuntimeException ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw new TitleSearchRuntimeException(ex);
		}
	}

	@Override
	public boolean isSharedFilePathAllcopies(String filePath, Long titleId) {
		// Tries the master and series indexes first; the site index is searched only if neither
		// finds a shared use.
		return isSharedFilePathAllcopies(filePath, titleId, null)
				|| isSharedFilePathAllcopies(filePath, titleId, CriteriaMode.SITE);
	}

	@Override
	public boolean isSharedFilePathAllcopies(String filePath, Long titleId, CriteriaMode criteriaMode) {
	   // search and return if found more than one title other than itself which uses the file path
	 	if (criteriaMode == null) {
			// With no mode given, the master index is searched and then the series index; the
			// second runs only if the first finds nothing.
			return multiFieldSearchFileInIndex(filePath, titleId, CriteriaMode.MASTER) ||
					multiFieldSearchFileInIndex(filePath, titleId, CriteriaMode.SERIES);
		} else {
			return multiFieldSearchFileInIndex(filePath, titleId, criteriaMode);
		}
	}

	/**
	 * @param condition ExpNode for search criterion, if it is null then there is no criterion in search.
	 * @return List of masterTitleId sorted by id descending.
	 */
	public List<Long> getMasterTitleIdsFromES(ExpNode condition, Integer limit) {
		// The result window of the master index caps the limit, and a null limit takes the window
		// itself.
		String indexName = "master_titles";
		int maxResultWindow = ElasticSearchSettingsUtil.getIndexMaxResultWindow(indexName);
		int newLimit = (limit == null ||  limit > maxResultWindow) ? maxResultWindow : limit; 
		logger.info("start to get the master title ids from ES , the limit is " + newLimit);
		int pageStart = 0;
		// Example: with a window of 10000 and no limit, pageSize is 1000 and totalPage is
		// (10000+999)/1000 = 10. With a limit of 2500, three full pages are asked for, so up to
		// 3000 ids may come back, since the last page is not trimmed.
		int pageSize = Math.min(PAGESIZE, newLimit);
		PagingInfo pagingInfo = new PagingInfo();
		pagingInfo.setMaxRecordCount(pageSize);
		int totalPage = (newLimit + pageSize - 1) / pageSize;
		List<Long> titleIds = new ArrayList<Long>();
		int i = 0;
		SortingInfo sortingInfo = new SortingInfo("id", SortOrder.DESCENDING, null, FieldType.PMM_TITLE);
		List<Long> result;
		// Stops at the first null or empty page or after totalPage pages; pages are sorted by id
		// descending, so each start index moves further down the id order.
		do {
			pagingInfo.setStartIndex(pageStart);
			result = masterSearchHelper(condition, pagingInfo, sortingInfo);
			if (result != null && !result.isEmpty()) {
				titleIds.addAll(result);
			}
			pageStart = pageStart + pageSize;
			i++;
		} while (result != null && !result.isEmpty() && i < totalPage);
		
		logger.info("get " + titleIds.size() + " master title ids from ES");
		logger.debug("the master title ids are " + titleIds);
		return titleIds;
	}
	
	/**
	 * @param condition ExpNode for search criterion, if it is null then there is no criterion in search.
	 * @param siteIds site Ids
	 * @return List of titleId sorted by id descending (in same page, other page may not)
	 */
	public List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType, Integer limit) {
		// Same paging as the master fetch, but against the site index window.
		String indexName = "site_titles";
		int maxResultWindow = ElasticSearchSettingsUtil.getIndexMaxResultWindow(indexName);
		int newLimit = (limit == null ||  limit > maxResultWindow) ? maxResultWindow : limit;
		logger.info("start to get the site title ids from ES, the limit is " + newLimit);
		int pageStart = 0;
		int pageSize = Math.min(PAGESIZE, newLimit);
		PagingInfo pagingInfo = new PagingInfo();
		pagingInfo.setMaxRecordCount(pageSize);
		SortingInfo sortInfo  = new SortingInfo("id", SortOrder.DESCENDING, null, FieldType.PMM_TITLE);
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setSortingInfo(sortInfo);
		bld.setCriteriaMode(CriteriaMode.SITE);
		// The site ids become string values of an IN predicate on distributionSiteId, added to the
		// root list next to the caller's condition.
		List<String> siteIdsList = siteIds.stream().map(String::valueOf).collect(Collectors.toList());
		// The caller's condition is nested inside a new root list rather than changed, and a null
		// condition leaves only the site predicate.
		ExpList rootNode = new ExpList();
		if (condition != null) {
			rootNode.addItem(condition);
		}
		PredicateRightValue predicate = new PredicateRightValue();
		predicate.setFieldLeft(DISTRIBUTION_SITE_ID);
		predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
		predicate.setDataType("integer");
		predicate.setOperator(LogicalOperator.IN);
		predicate.setValue(siteIdsList);
		rootNode.addItem(new ExpValue(predicate));
		try {
			IElasticSearchService service = getElasticSearchService();
			// Parameters are rebuilt for each page because the builder holds the paging object,
			// whose start index changes every loop.
			int totalPage = (newLimit + pageSize - 1) / pageSize;
			List<Long> titleIds = new ArrayList<Long>();
			int i = 0;
			List<Long> result;
			do {
				pagingInfo.setStartIndex(pageStart);
				bld.setPagingInfo(pagingInfo);
				SearchParameters params = bld.build();
				result = service.advancedSearchIds(rootNode, params);
				if (result != null && !result.isEmpty()) {
					titleIds.addAll(result);
				}
				pageStart = pageStart + pageSize;
				i++;
			} while (result != null && !result.isEmpty() && i < totalPage);
			logger.info("get " + titleIds.size() + " site title ids.");
			logger.debug("the matching site title ids " + titleIds);
			return titleIds;
		} catch (RuntimeException ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw new TitleSearchRuntimeException(ex);
		}
	}
	
	/**
	 * Asks for at most two matches: that is enough to tell "shared with another title" from "used
	 * only by this title". A failed search is logged and thrown as a runtime exception.
	 */
	private boolean multiFieldSearchFileInIndex(String filePath, Long titleId, CriteriaMode criteriaMode) {
		// The null check below covers a service that returns no result.
		TitleSearchResult tsr = null;
		try {
			// Two matches are enough to tell a shared path from one used by a single title.
			tsr = getTitlesMultiFieldSearch(filePath,
					Arrays.asList(FILE_FIELDS_NAME_WITH_WILDCARD), new PagingInfo(0,2), null, criteriaMode );
		} catch (Exception ex) {
			logger.error("Multiple Field search error:", ex);
			throw new TitleSearchRuntimeException(ex);
		}
		
		if (tsr == null) {
			return false;
		}
		// Example: count 2 means shared; count 0 means unused; count 1 is shared only when the
		// single match is not this title.
		long count = tsr.getCount();
		if (count > 1) {
			return true;
		}
		else if (count == 0) {
			return false;
		}
		else if (count == 1) {
			// With no title id, one match counts as shared, since the title cannot be ruled out.
			return (titleId == null || tsr.getRow(titleId) == null);
		}
		return false;
	}

	/**
	 * Created on first use; start sets its builders on this same instance.
	 */
	private TitleSearchQueryHelper getSearchQueryHelper() {
		if (searchQueryHelper == null) {
			searchQueryHelper = new TitleSearchQueryHelper();
		}
		return searchQueryHelper;
	}
	
	/**
	 * Gets the same builders as the search helper in start.
	 */
	private TitleQuickSearchQueryHelper getQsQueryHelper() {
		if (qsQueryHelper == null) {
			qsQueryHelper = new TitleQuickSearchQueryHelper();
		}
		return qsQueryHelper;
	}

}
