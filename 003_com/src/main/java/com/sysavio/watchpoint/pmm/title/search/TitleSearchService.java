/*
 * Finds titles and related data through two back ends: Elasticsearch, reached through the
 * IElasticSearchService found in the ServiceRegistry, and SQL text built by TitleSearchQueryHelper
 * and run as Hibernate Work on a JDBC connection. start() builds one ConditionBuilderFactory and
 * one QueryBuilderFactory and hands them to the two lazily created query helpers; the SQL-based
 * methods later build their queries from those same helper instances. Elasticsearch results come
 * back as id lists or TitleSearchResult rows, and id lists are often turned into Title entities
 * through a Hibernate Criteria on the current session. SQL work mostly runs in a fresh session
 * opened and closed by doWork, while getTitleCopies and getTitles use the current session inside
 * @Transactional.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.exception.TitleSearchException;
import com.ericsson.cms.search.util.ElasticSearchSettingsUtil;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.InvalidSrchException;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.QueryBuilderFactory;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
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
 * Exposes both id-only lookups and paged result tables, and wraps most back-end failures either in
 * RuntimeException or, for quick searches, in InvalidSrchException with a user-facing message.
 */
public class TitleSearchService implements ITitleSearchService {
    private static final Logger logger = Logger
            .getLogger(TitleSearchService.class.getName());
    /**
     * Set by start() once the helpers have been wired, so that later start() calls skip rebuilding
     * the factories.
     */
    private boolean isInited = false;
    /**
     * Created on first use by getSearchQueryHelper(); start() gives this instance its condition
     * builder factory and asset query builder.
     */
    private TitleSearchQueryHelper searchQueryHelper;

    /**
     * Created on first use by getQsQueryHelper(); start() gives it the same asset query builder
     * and condition builder factory as searchQueryHelper.
     */
    private TitleQuickSearchQueryHelper qsQueryHelper;
    /**
     * Matches a timestamp made of a date, a time, one fractional digit and a signed offset of the
     * form +h:mm, all separated by single spaces.
     */
    public static final String DATABASE_TIME_PATTERN = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}[.]{1}\\d{1} [+]{1}\\d{1}:\\d{2}";
    /**
     * With DATABASE_TIME_END_INDEX, marks the substring that holds the HH:mm:ss time in a
     * "yyyy-MM-dd HH:mm:ss" value, where index 11 is the first hour digit and 19 is just past the
     * last second digit.
     */
    public static final int DATABASE_TIME_START_INDEX = 11;
    public static final int DATABASE_TIME_END_INDEX = 19;

    /**
     * Page size for the Elasticsearch id paging loops and for the season index search in
     * getSeriesInfos.
     */
    private static final int PAGESIZE = 1000;

    /**
     * Every Hibernate session used here comes from this factory, whether through getCurrentSession
     * or openSession.
     */
    protected SessionFactory getSessionFactory() {
        try {
            return HibernateContext.getContext().getSessionFactory();
        } catch (Exception e) {
            // Any failure is logged with its cause, then turned into an IllegalStateException that
            // carries only the message, so callers never see a checked exception here.
            logger.error("Could not get SessionFactory", e);
            throw new IllegalStateException("Could not get SessionFactory");
        }
    }

    private static final String ADVANCED_SEARCH_ERROR = "Advanced search error";
    private static final String QUICK_SEARCH_ERROR = "Quick search error";
    private static final String ELASTICSEARCH_NOT_AVAILABLE = "Elastic Search not available.";
    /**
     * The only search field name used by multiFieldSearchFileInIndex; the leading wildcard segment
     * is passed as it stands to the multi-field search.
     */
    private static final String FILE_FIELDS_NAME_WITH_WILDCARD = "*/FILE/Fields/Locator/Uri";
    /**
     * Field name of the site id predicate added in createSiteIdsExpNode; getSiteTitleIdsfromES
     * spells the same name as a literal.
     */
    private static final String DISTRIBUTION_SITE_ID = "distributionSiteId";

    /**
     * Resolves the localized error texts used by getTitlesQuickSearchWithAdditionalFilters, while
     * the other quick searches use fixed English messages.
     */
    private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");

    @Override
    public String getServiceName() {
        return "Title Search";
    }

    @Override
    public void start() {
        // The first start() call does the wiring; after isInited is set, later calls return
        // without touching the helpers.
        if (!isInited) {
            synchronized (this) {
                // One SearchSchemaHelper is shared by the condition builder factory and the query
                // builder factory, so both read the same schema.
                SearchSchemaHelper searchSchemaHelper = new SearchSchemaHelper();
                ConditionBuilderFactory conditionBuilderFactory =
                        new ConditionBuilderFactory();
                conditionBuilderFactory.setSearchSchemaHelper(searchSchemaHelper);
                QueryBuilderFactory queryBuilderFactory =
                        new QueryBuilderFactory();
                queryBuilderFactory.setCondidtionBuilderFactory(conditionBuilderFactory);
                queryBuilderFactory.setSchemaHelper(searchSchemaHelper);
                // The query builder factory needs the session factory before init(), so
                // getSessionFactory() must succeed here or start() ends with the
                // IllegalStateException from that method.
                queryBuilderFactory.setSessionFactory(getSessionFactory());
                queryBuilderFactory.init();

                // Both helpers get the same asset query builder and condition builder factory, so
                // SQL built by either follows the same schema.
                getSearchQueryHelper().setConditionBuilderFactory(
                        conditionBuilderFactory);
                getSearchQueryHelper().setAssetSearchQueryBuilder(
                        queryBuilderFactory.getAssetSearchQueryBuilder());
                getQsQueryHelper().setAssetSearchQueryBuilder(
                        queryBuilderFactory.getAssetSearchQueryBuilder());
                getQsQueryHelper().setConditionBuilderFactory(
                        conditionBuilderFactory);
                isInited = true;
            }
        }
    }

    @Override
    public void stop() {

    }

    /**
     * Answers whether any title matches the condition, counting all copies on distribution sites;
     * a page of one row from index 0 is all that is needed, and a non-empty id list means a match
     * exists.
     */
    public boolean checkExistenceIncludeAllcopies(ExpNode condition) {
        String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(
                condition,
                null,
                new PagingInfo(0,1)),
                true,
                true,
                true,
                new ArrayList(),
                SiteType.DISTRIBUTION_SITE,
                false,
                new ArrayList(),
                new ArrayList(),
                false);

        return !executeQuery(queryStr).isEmpty();
    }


    /**
     * Same query shape as checkExistenceIncludeAllcopies but without paging, so every matching
     * title id is returned in the order the SQL yields them.
     */
    public List<Long> getTitleIdsIncludeAllcopies(ExpNode condition) {
        String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(
                condition,
                null,
                null),
                true,
                true,
                true,
                new ArrayList(),
                SiteType.DISTRIBUTION_SITE,
                false,
                new ArrayList(),
                new ArrayList(),
                false);

        return executeQuery(queryStr);

    }


    @Transactional
    public List<Title> getTitleCopies(final Long masterTitleId) {

        // Builds the predicate originalId = masterTitleId as an integer comparison, so the query
        // finds titles whose originalId points at the given master.
        final List values = new ArrayList();
        values.add(String.valueOf(masterTitleId));
        PredicateRightValue prv = new PredicateRightValue(
                "originalId",
                "",
                FieldType.PMM_TITLE,
                values,
                LogicalOperator.EQUAL,
                "integer",
                false);

        String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(new ExpValue(prv)),
                false,
                true,
                true,
                new ArrayList(),
                SiteType.DISTRIBUTION_SITE,
                false,
                new ArrayList(),
                new ArrayList(),
                false);

        final List titleIds = new ArrayList();

        // Runs on the current session rather than through doWork, so the query takes part in the
        // transaction opened by @Transactional.
        Work work = new Work() {

            @Override
            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement = conn
                        .prepareStatement(queryStr);
                try {
                    ResultSet results = statement.executeQuery();
                    while (results.next()) {
                        titleIds.add(results.getLong(1));
                    }
                } finally {
                    // The statement is closed in finally so it is released even when reading the
                    // result set throws.
                    statement.close();
                }
            }

        };

        getSessionFactory().getCurrentSession().doWork(work);
        // The collected ids are loaded as Title entities; getTitles returns them ordered by id,
        // not in query order.
        return getTitles(titleIds);
    }

    @Override
    public List<Long> getTitleIds(ExpNode condition) {
        // Caps the result at the first 10000 master ids from index 0 in one Elasticsearch request.
        PagingInfo pagingInfo = new PagingInfo(0, 10000);
        return masterSearchHelper(condition,pagingInfo,null);

    }


    /**
     * Collects master title ids from Elasticsearch page by page; with a max result window of 10000
     * and pages of 1000, it reads pages starting at 0, 1000, and so on up to 9000 and then stops.
     */
    public List<Long> getMasterTitleIdsFromES(ExpNode condition) {
        logger.info("start to get the master title ids from ES");
        PagingInfo pagingInfo = new PagingInfo();
        int pageStart = 0;
        pagingInfo.setStartIndex(pageStart);
        pagingInfo.setMaxRecordCount(PAGESIZE);
        List<Long> mids = masterSearchHelper(condition,pagingInfo,null);
        // titleIds is the same list object as the first page, so later pages are appended to the
        // list the service returned first; if that first call gives null, the loop is skipped and
        // null is returned.
        List<Long> titleIds = mids;
        // The window limit is read from the master index settings, so the loop stops before
        // requesting offsets the index would reject.
        int maxResultWindow = ElasticSearchSettingsUtil.getIndexMaxResultWindow(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.MASTER));
        while (mids!=null && !mids.isEmpty()
                && notReachMaxResultWindow(pageStart, PAGESIZE,maxResultWindow)) {
            pageStart += PAGESIZE;
            pagingInfo.setStartIndex(pageStart);
            mids = masterSearchHelper(condition, pagingInfo, null);
            if(!mids.isEmpty()){
                titleIds.addAll(mids);
            }
        }
        logger.info("get " + (titleIds == null?0:titleIds.size()) + " master title ids from ES");
        logger.debug("the master title ids are " + titleIds);
        return titleIds;
    }

    /**
     * Returns true only when the next page both starts inside the window and ends within it.
     * Example with pageSize 1000 and window 10000: pageStart 8000 gives 9000 and 10000, so true;
     * pageStart 9000 gives 10000, which is not below 10000, so false.
     */
    private boolean notReachMaxResultWindow(int pageStart, int pageSize, int maxResultWindow){
        int newPageStart = pageStart + pageSize;
        if(newPageStart < maxResultWindow &&
                (newPageStart + pageSize) <= maxResultWindow){
            return true;
        }
        return false;
    }

    /**
     * Returns an empty list for null or empty input without touching the session; otherwise loads
     * the Title entities whose id is in the list, sorted by ascending id. Ids with no row simply
     * have no entry.
     */
    @Transactional
    public List<Title> getTitles(List<Long> titleIds) {

        if (titleIds == null || titleIds.isEmpty()) {
            return new ArrayList();
        }
        Criteria crit = getSessionFactory().getCurrentSession().createCriteria(Title.class);
        // The ids go into one IN restriction, so the whole list is sent in a single query.
        crit.add(Restrictions.in("id", titleIds.toArray()));
        crit.addOrder(Property.forName("id").asc());
        return crit.list();
    }

    @Override
    @Transactional
    public List<Title> search(ExpNode condition) {

       // The master search runs with no paging or sorting info, and the ids keep the order
       // Elasticsearch returned them in.
       List<Long> titleIds = masterSearchHelper(condition,null,null);
       List<Title> titles = getTitles(titleIds);
       // Titles come back sorted by id, so each one is put back at the position of its id in the
       // search order. Example: ids [7, 3] load as [t3, t7] and end as [t7, t3]; an id with no
       // loaded Title leaves a null slot.
       Title[] result = new Title[titleIds.size()];
        for (Title t : titles) {
            Long id = t.getId();
            for (int i = 0; i < titleIds.size(); i++) {
                if (titleIds.get(i).equals(id)) {
                    result[i] = t;
                    break;
                }
            }
        }
        // The returned list is backed by the array, so it has a fixed size and allows set but not
        // add or remove.
        return Arrays.asList(result);
    }

    /**
     * Fetches result rows for known master ids through the advanced search; an empty list gives an
     * empty TitleSearchResult without calling Elasticsearch. The page covers at most 10000 rows
     * from index 0.
     */
    public TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds,
                                         List<SearchColumn> searchColumns){

        if (titleIds.isEmpty()){
            return new TitleSearchResult();
        }
        ExpValue searchCriteria =  getTitleIdsCriteria(titleIds);
        PagingInfo pagingInfo = new PagingInfo(0, 10000);
        TitleFilter filter = new TitleFilter(searchCriteria);
        filter.setPageInfo(pagingInfo);
        return getSearchResults(filter,null,searchColumns);
    }

    /**
     * Same as getMasterTitleSearchResults but with the caller's criteria mode set on the filter,
     * which decides which index the advanced search reads.
     */
    public TitleSearchResult getTitleSearchResults(List<Long> titleIds,
			List<SearchColumn> searchColumns, CriteriaMode criteriaMode) {
				if (titleIds.isEmpty()){
					return new TitleSearchResult();
				}
				ExpValue searchCriteria =  getTitleIdsCriteria(titleIds);
				PagingInfo pagingInfo = new PagingInfo(0, 10000);
				TitleFilter filter = new TitleFilter(searchCriteria);
				filter.setPageInfo(pagingInfo);
				filter.setCriteriaMode(criteriaMode);
				return getSearchResults(filter,null,searchColumns);
    }

    public TitleSearchResult getSearchResults(TitleFilter filter,
                                               List<Long> partnerIds,
                                               List<SearchColumn>  searchColumns) {

        // Building the parameters may replace the filter's root node with a site-restricted one,
        // so getRootNode() must be read after this call for the site ids to take effect.
        SearchParameters params = generateAdvanceSearchParameters(filter,
        		partnerIds, searchColumns);
        try {
            IElasticSearchService service = getElasticSearchService();
            return  service.advancedSearch(filter.getRootNode(), params);
        } catch (RuntimeException ex) {
            logger.error(ADVANCED_SEARCH_ERROR, ex);
            throw ex;
        } catch (Exception ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw new RuntimeException(ex);
        }

    }

    private SearchParameters generateAdvanceSearchParameters(TitleFilter filter,
                                                         List<Long> partnerIds,
                                                         List<SearchColumn>  searchColumns) {
    	 // Copies paging, sorting, columns, criteria mode and partner ids into the parameters; the
    	 // search condition itself is not part of them and travels separately as the root node.
    	 SearchParametersBuilder bld = new SearchParametersBuilder();
         bld.setPagingInfo(filter.getPageInfo());
         bld.setSortingInfo(filter.getSortInfo());
         bld.setSearchColumns(searchColumns);
         bld.setCriteriaMode(filter.getCriteriaMode());
         bld.setPartnerIds(partnerIds);
         // Only in SITE mode with a non-empty site id list is the root node wrapped. This mutates
         // the caller's filter, and calling again with the same filter wraps the already wrapped
         // node a second time.
         if(filter.getFilterSiteIds() != null && filter.getCriteriaMode().equals(CriteriaMode.SITE) && !filter.getFilterSiteIds().isEmpty()){
             //Adding site ids to filter.
             ExpList rootNode = new ExpList();
        	 rootNode.addItem(filter.getRootNode());
             rootNode.addItem(createSiteIdsExpNode(filter));
             filter.setRootNode(rootNode);
         }
         return bld.build();
    }

    /**
     * Builds an integer IN predicate on distributionSiteId from the filter's site ids, each
     * converted to its decimal string. Example: site ids [4, 12] become the values ["4", "12"].
     */
    private ExpNode createSiteIdsExpNode(TitleFilter filter) {
        //Adding site ids to filter.
        PredicateRightValue siteIds = new PredicateRightValue();
        siteIds.setFieldLeft(DISTRIBUTION_SITE_ID);
        siteIds.setFieldTypeLhs(FieldType.PMM_TITLE);
        siteIds.setDataType("integer");
        siteIds.setOperator(LogicalOperator.IN);

        List<String> siteIdsList = new ArrayList<>();

        for(int siteId : filter.getFilterSiteIds()){
            siteIdsList.add(String.valueOf(siteId));
        }

        siteIds.setValue(siteIdsList);
        return new ExpValue(siteIds);
    }

    /**
     * Counts matching titles in Elasticsearch using only criteria mode and partner ids; paging and
     * sorting from the filter are ignored because only a count is returned.
     */
    public long getTitleCount(TitleFilter filter, List<Long> partnerIds){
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
            throw new RuntimeException(ex);
        }
    }

    /**
     * All master-mode id searches go through here; the condition is passed as a clone rather than
     * the caller's node, and a null condition is passed as null.
     */
    private List<Long> masterSearchHelper(ExpNode condition,PagingInfo pagingInfo,SortingInfo sortInfo){
        SearchParametersBuilder bld = new SearchParametersBuilder();
        bld.setPagingInfo(pagingInfo);
        bld.setSortingInfo(sortInfo);
        bld.setCriteriaMode(CriteriaMode.MASTER);
        SearchParameters params = bld.build();
        try {
            IElasticSearchService service = getElasticSearchService();
            // Runtime exceptions are rethrown as they are and checked exceptions are wrapped, with
            // both logged under the advanced search message.
            return service.advancedSearchIds(condition == null ?
                    null : condition.clone(), params);
        } catch (RuntimeException ex) {
            logger.error(ADVANCED_SEARCH_ERROR, ex);
            throw ex;
        } catch (Exception ex) {
            logger.error(ADVANCED_SEARCH_ERROR, ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Gets site title ids through generated SQL for the given site ids and site type, without
     * paging, read from the first column of each row.
     */
    public List<Long> getSiteTitleIds(
        ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {

        String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(condition),
                false,
                false,
                true,
                siteIds,
                siteType,
                false,
                new ArrayList(),
                new ArrayList(),
                false);
        return executeQuery(queryStr);
    }

    /**
     * Site-level counterpart of getMasterTitleIdsFromES: the optional condition and a
     * distributionSiteId IN predicate are placed together in one ExpList, then pages of PAGESIZE
     * are read from the site index until a page is empty or the result window would be passed.
     */
    public List<Long> getSiteTitleIdsfromES(
    ExpNode condition, Collection<Integer> siteIds, SiteType siteType){
    logger.info("start to get the site title ids from ES");
        PagingInfo pagingInfo = new PagingInfo();
        int pageStart = 0;
        pagingInfo.setStartIndex(pageStart);
        pagingInfo.setMaxRecordCount(PAGESIZE);
        SortingInfo sortInfo = null;
        SearchParametersBuilder bld = new SearchParametersBuilder();
        bld.setPagingInfo(pagingInfo);
        bld.setSortingInfo(sortInfo);
        bld.setCriteriaMode(CriteriaMode.SITE);
        SearchParameters params = bld.build();

        //Adding site ids to filter.
        List<String> siteIdsList = new ArrayList<>();
        // Each site id becomes its decimal string because the predicate value list holds strings;
        // an empty collection still adds the predicate, with an empty value list.
        for(int siteId : siteIds){
            siteIdsList.add(String.valueOf(siteId));
        }
        ExpList rootNode = new ExpList();
        // A null condition leaves the site id predicate as the only item in the list.
        if(condition != null) {
            rootNode.addItem(condition);
        }

        PredicateRightValue siteIdsRhs = new PredicateRightValue();
        siteIdsRhs.setFieldLeft("distributionSiteId");
        siteIdsRhs.setFieldTypeLhs(FieldType.PMM_TITLE);
        siteIdsRhs.setDataType("integer");
        siteIdsRhs.setOperator(LogicalOperator.IN);
        siteIdsRhs.setValue(siteIdsList);
        rootNode.addItem(new ExpValue(siteIdsRhs));

        try {
            IElasticSearchService service = getElasticSearchService();

            List<Long> siteIdTitles = service.advancedSearchIds(rootNode, params);
            // As in the master loop, siteTitleIds is the first page's list, and later pages are
            // appended to it in place.
            List<Long> siteTitleIds = siteIdTitles;
            int maxResultWindow = ElasticSearchSettingsUtil.getIndexMaxResultWindow(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.SITE));
            while (siteIdTitles!=null && !siteIdTitles.isEmpty()
                    && notReachMaxResultWindow(pageStart, PAGESIZE,maxResultWindow)) {
                pageStart += PAGESIZE;
                pagingInfo.setStartIndex(pageStart);
                // The builder keeps the same PagingInfo object, but params is rebuilt after the
                // start index changes so each request carries the new offset.
                bld.setPagingInfo(pagingInfo);
                params = bld.build();
                siteIdTitles = service.advancedSearchIds(rootNode, params);
                if(!siteIdTitles.isEmpty()){
                    siteTitleIds.addAll(siteIdTitles);
                }
            }
            logger.info("get " + (siteTitleIds == null?0:siteTitleIds.size()) + " site title ids.");
            logger.debug("the matching site title ids " + siteTitleIds);
            return siteTitleIds;
        } catch (RuntimeException ex) {
            logger.error(ADVANCED_SEARCH_ERROR, ex);
            throw ex;
        } catch (Exception ex) {
            logger.error(ADVANCED_SEARCH_ERROR, ex);
            throw new RuntimeException(ex);
        }

    }

    /**
     * Loads the Title entities for getSiteTitleIds, so the result is ordered by id rather than by
     * SQL order.
     */
    public List<Title> getSiteTitle(
            ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
        return getTitles(getSiteTitleIds(condition, siteIds, siteType));
    }

    /**
     * Like getSiteTitleIds but built from a full TitleFilter, with the same flag values as the
     * all-copies queries above; returns only ids.
     */
    public List<Long> geAllTitlesIds(
            TitleFilter filter, Collection<Integer> siteIds, SiteType siteType) {
        String queryStr = getSearchQueryHelper().getQuery(filter,
                true,
                true,
                true,
                siteIds,
                siteType,
                false,
                new ArrayList(),
                new ArrayList(),
                false);
        return executeQuery(queryStr);
    }


    /**
     * Builds a paged SQL result table for site titles. When the page size is below
     * Integer.MAX_VALUE the query is asked for one extra row, which executeQuery reads only to set
     * hasMoreResults.
     */
    public TitleSearchResult getSiteTitleIds(
            TitleFilter filter,
            List<SearchColumn> searchColumns,
            Collection<Integer> siteIds,
            SiteType siteType,
            List<Long> partnerIds) {
        boolean getExtraRow = (filter.getPageInfo() != null &&
                filter.getPageInfo().getMaxRecordCount() < Integer.MAX_VALUE);
        String queryStr = getSearchQueryHelper().getQuery(filter,
                false,
                false,
                true,
                siteIds,
                siteType,
                true,
                searchColumns,
                partnerIds,
                getExtraRow);


        try {
            // No bind variables are passed, so the generated SQL must carry every value inline;
            // the count is read from the first row.
            return executeQuery(queryStr, searchColumns, true,
                    filter.getPageInfo(), new ArrayList(0));
        } catch (InvalidSrchException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Looks the service up on every call instead of caching it, so each search uses whatever the
     * default registry holds at that moment.
     */
    private IElasticSearchService getElasticSearchService() {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        return  registry.lookup(IElasticSearchService.class);

    }


    /**
     * Runs a free-text search restricted further by the filter's root node. Failures become
     * InvalidSrchException with localized text: no reachable node gives errorEsNotAvailable, a
     * failed search phase gives errorInvalidQuickSearch, and anything else gives
     * errorFailedToPerformQuickSearch.
     */
    public TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String searchText,TitleFilter filter, List<Long> partnerIds,List<SearchColumn>  searchColumns) throws InvalidSrchException{
    	 SearchParametersBuilder bld = new SearchParametersBuilder();
         bld.setPagingInfo(filter.getPageInfo());
         bld.setSortingInfo(filter.getSortInfo());
         bld.setSearchColumns(searchColumns);
         bld.setCriteriaMode(filter.getCriteriaMode());
         bld.setPartnerIds(partnerIds);

         SearchParameters params = bld.build();
        try {
            IElasticSearchService service = getElasticSearchService();
            return service.quickSearchWithAdditionalFilters(searchText, params,filter.getRootNode());
        } catch (NoNodeAvailableException ex) {
            logger.error(QUICK_SEARCH_ERROR, ex);
            throw new InvalidSrchException(messageUtil.getMessageValue("errorEsNotAvailable"));

        } catch (SearchPhaseExecutionException ex) {
            logger.error(QUICK_SEARCH_ERROR, ex);
            throw new InvalidSrchException(messageUtil.getMessageValue("errorInvalidQuickSearch"));
        } catch (Exception ex) {
            logger.error(QUICK_SEARCH_ERROR, ex);
            throw new InvalidSrchException(messageUtil.getMessageValue("errorFailedToPerformQuickSearch"));
        }
	}

    /**
     * Free-text search across the index chosen by criteriaMode. The catch order matters: the two
     * specific Elasticsearch exceptions must come before the general Exception handler, or they
     * would never get their own messages.
     */
    public TitleSearchResult getTitlesQuickSearch(String searchText,
                                                  List<Long> partnerIds, PagingInfo pagingInfo,
                                                  SortingInfo sortInfo,
                                                  List<SearchColumn>  searchColumns,
                                                  CriteriaMode criteriaMode)
            throws InvalidSrchException {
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
            throw new InvalidSrchException("Invalid quick search criteria. " +
                    "Please consult the user guide for quick search syntax.");
        } catch (Exception ex) {
            logger.error(QUICK_SEARCH_ERROR, ex);
            throw new InvalidSrchException("Error occured while performing " +
                    "quick search. Please check logs for more details.");
        }
    }

    /**
     * Searches one text over the given field names; unlike the quick searches, it lets
     * TitleSearchException and runtime errors pass to the caller unchanged.
     */
    protected TitleSearchResult getTitlesMultiFieldSearch(String searchText,
                                                          List<String> searchFieldNames,
                                                          PagingInfo pagingInfo,
                                                          SortingInfo sortInfo, 
                                                          CriteriaMode criteriaMode)
            throws TitleSearchException{
        SearchParametersBuilder bld = new SearchParametersBuilder();
        bld.setPagingInfo(pagingInfo);
        bld.setSortingInfo(sortInfo);
        bld.setCriteriaMode(criteriaMode);
        bld.setSearchFiledNames(searchFieldNames);
        SearchParameters params = bld.build();
        IElasticSearchService service = getElasticSearchService();
        return service.multiFieldSearch(searchText, params);
    }

    //********************** help methods **********

    private List<Long> executeQuery(String queryStr) {
        // Returns the first column of each row as a Long, in result order; the query runs in a
        // fresh session through doWork, outside any current transaction.
        final List ids = new ArrayList();
        Work work = new Work() {
            @Override
            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement = conn
                        .prepareStatement(queryStr);
                try {
                    ResultSet results = statement.executeQuery();

                    while (results.next()) {
                        ids.add(results.getLong(1));
                    }
                } finally {
                    statement.close();
                }

            }
        };

        doWork(work);
        return ids;
    }

    /**
     * Runs the SQL and fills a TitleSearchResult with at most the page size in rows, each holding
     * the id and one string per search column. A page size of zero or less, or no paging info,
     * means no row limit.
     */
    private TitleSearchResult executeQuery(String queryStr,
                                           final List<SearchColumn> searchColumns,
                                           final boolean includeCount,
                                           final PagingInfo pagingInfo,
                                           final List<BindVariable> bindVariables)
            throws InvalidSrchException {
        final TitleSearchResult tsr = new TitleSearchResult();

        Work work = new Work() {
            @Override
            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement =  conn.prepareStatement(queryStr);
                try {
                // Bind variables are set in list order before execution, so their order must match
                // the placeholders in the query text.
                for (BindVariable bv : bindVariables) {
                    bv.setInStatement(statement);
                }
                ResultSet results = statement.executeQuery();
                boolean fetchedCount = false;
                int maxRecordCnt = Integer.MAX_VALUE;

                if(pagingInfo != null && pagingInfo.getMaxRecordCount() > 0){
                    maxRecordCnt = pagingInfo.getMaxRecordCount();
                }
                int pageCount = 0;

                // The page limit is checked before results.next(), so the row after the last one
                // kept is not consumed here and stays for the hasMoreResults check below.
                while (maxRecordCnt > pageCount && results.next()) {
                        pageCount++;
                        List<Object> fields = new ArrayList(searchColumns.size());
                        Long id = results.getLong(1);
                        // Column 1 always holds the id and search columns start at column 2. An
                        // "id" search column takes its value from column 1 and moves later columns
                        // back by one. Example: columns [name, id, date] read columns 2, 1 and 3.
                        int offset = 2;
                        for (int i = 0; i < searchColumns.size(); i++) {
                            SearchColumn sc = searchColumns.get(i);
                            if ("id".equals(sc.getFieldName())) {
                                fields.add(id.toString());
                                offset = 1;
                            } else {
                                // SQL nulls become empty strings, so every row has one entry per
                                // search column.
                                if (results.getObject(i + offset) == null) {
                                    fields.add("");
                                } else {
                                    if (sc.getDataType().equals("date")) {
                                        fields.add(processDateColumn(sc , i + offset, results));
                                    } else {
                                        fields.add(results.getString(i + offset));
                                    }
                                }
                            }
                        }

                        // The total count comes from the column labelled cnt and is read only from
                        // the first row, because every row of the query carries the same count.
                        if (includeCount && !fetchedCount) {
                            tsr.setCount(results.getInt("cnt"));
                            fetchedCount = true;
                        }

                        tsr.addRow(
                                new TitleSearchResult.SearchRow(id, fields));
                }

                // Any row left after the page means more results exist; this relies on the query
                // returning one extra row past the page, as getSiteTitleIds asks for.
                if(results.next()){
                    tsr.setHasMoreResults(true);
                }
                } finally {
                    statement.close();
                }
            }
        };

        doWork(work);
        return tsr;

    }


    /**
     * Opens a new session for each piece of work and always closes it. On a runtime failure it
     * tries to cancel the running query first, logs any error from the cancel, and rethrows the
     * original exception.
     */
    private void doWork(Work work) {
        Session session = getSessionFactory().openSession();
        try {
            session.doWork(work);
        } catch (RuntimeException e) {
            try {
                session.cancelQuery();
            } catch (Exception e1) {
                logger.error(e1);
            }
            throw(e);
        } finally {
            session.close();
        }
    }

    @Override
    public List<FileSearchResult> findAssetWithFileName(String filePath, String providerId) {
        final List<FileSearchResult> searchResults = new ArrayList<FileSearchResult>();
        final String queryStr = TitleSearchWorkFactory.getFileSearchQuery(filePath, providerId);
        Work work = new Work(){
            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement = conn.prepareStatement(queryStr);
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    Long titleId = resultSet.getLong(1);
                    Long assetId = resultSet.getLong(2);
                    searchResults.add(new FileSearchResult(titleId, assetId));
                }
                statement.close();
            }
        };

        doWork(work);
        return searchResults;
    }

    /**
     * Turns title ids into an integer IN predicate on the id field, with every id converted to its
     * decimal string, for the Elasticsearch result methods above.
     */
    private ExpValue getTitleIdsCriteria(List<Long> titleIds) {
        List titleIdsStr = new ArrayList();
        for (Long id : titleIds) {
            titleIdsStr.add(String.valueOf(id));
        }
        PredicateRightValue condition= new PredicateRightValue(
                "id",
                "",
                FieldType.PMM_TITLE,
                titleIdsStr,
                LogicalOperator.IN,
                "integer",
                false);
        return new ExpValue(condition);
    }

    /**
     * Asks the helper for SQL that selects the given field for titles matching the criteria, and
     * returns column 1 of each row as a string, in row order.
     */
    public List<String> findFieldMatchingCriteria(SearchColumn field,
                                                  ExpNode criteria) {
        final String queryStr = getSearchQueryHelper().getQuery(criteria, field);
        final List result = new ArrayList();
        Work work = new Work(){

            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement = conn
                        .prepareStatement(queryStr);
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    result.add(resultSet.getString(1));
                }
                statement.close();
            }
        };

        doWork(work);
        return result;
    }

    /**
     * Searches the season index for at most PAGESIZE rows, asking only for the seriesDocumentId
     * field. Each row gives a SeriesInfo whose seasonAssetId is the row id and whose
     * seriesDocumentId is the first value of field 0.
     */
    public List<SeriesInfo> getSeriesInfos(ExpNode seasonConditions) {
        List<SeriesInfo> infos = new ArrayList<>();
        SearchParameters params = new SearchParameters();
        params.setTitleIndexType(ElasticSearchIndexType.SEASON);
        params.setPageSize(PAGESIZE);
        params.setFields(Arrays.asList(new SearchParameters.FieldInfo(
                "seriesDocumentId",
                "string")));
        try {
            IElasticSearchService service = getElasticSearchService();
            TitleSearchResult result = service.advancedSearch(seasonConditions, params);
            for(TitleSearchResult.SearchRow row : result.getRows()){
                SeriesInfo info = new SeriesInfo();
                info.seriesDocumentId = row.getFirstValueAsString(0);
                info.seasonAssetId = String.valueOf(row.getId());
                infos.add(info);
            }
            return infos;
        } catch (RuntimeException ex) {
            logger.error("Get seiries info error", ex);
            throw ex;
        } catch (Exception ex) {
            logger.error("Get seiries info error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * For multi-value columns the value is a comma-separated list, and each item is converted from
     * the ISO-style pattern with six fraction digits to "yyyy-MM-dd HH:mm:ss". Single values are
     * read as a Timestamp and formatted by GlobalDateFormatUtil.
     */
    protected String processDateColumn(SearchColumn sc, int pos, ResultSet results) throws SQLException {
        if (sc.isMultiValue()) {
            String list = results.getString(pos);
            String[] dates = list.split(",");
            StringJoiner joiner = new StringJoiner(",");
            for (String s: dates) {
                try {
                    joiner.add(GlobalDateFormatUtil.changeDateTimeFormat(s,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
                            "yyyy-MM-dd HH:mm:ss"));
                } catch (DateTimeException e) {
                    // One unparsable item fails the whole column: the error is logged with the
                    // offending text and rethrown as a RuntimeException, which ends the SQL work
                    // for the entire result.
                    logger.error("fail to format the date " +s,e);
                    throw new RuntimeException(e);
                }
            }

            return joiner.toString();
        } else {
            return GlobalDateFormatUtil.formatDateTime(
                    results.getTimestamp(pos));
        }
    }

    /**
     * Quick search within one site in SITE mode. Sorting by status or statusUpdateTime is
     * rewritten to that site's own key in the index, and the caller's SortingInfo object is
     * changed in place.
     */
    public TitleSearchResult getTargetedTitlesQuickSearch(String searchText,List<Long> partnerIds,
                                                          PagingInfo pagingInfo, SortingInfo sortInfo, List<SearchColumn> searchColumns,
                                                          SiteType siteType,Integer siteId, Integer siteStatus) throws InvalidSrchException {

        SearchParametersBuilder bld = new SearchParametersBuilder();
        bld.setPagingInfo(pagingInfo);
        //Special case for sort field name. Need to use es index specific field name.
        if("statusUpdateTime".equalsIgnoreCase(sortInfo.getSortItemName())){
            sortInfo.setSortItemName(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteId));
        }
        if("status".equalsIgnoreCase(sortInfo.getSortItemName())){
            sortInfo.setSortItemName(ElasticSearchUtil.createSiteStatusKey(siteId));
        }
        bld.setSortingInfo(sortInfo);
        // Columns, site id and site status are all given the site context, so values are read from
        // the chosen site's entries rather than the master ones.
        bld.setSearchColumns(searchColumns,siteId);
        bld.setCriteriaMode(CriteriaMode.SITE);
        bld.setSiteId(siteId);
        bld.setSiteStatus(siteType,siteStatus);
        bld.setPartnerIds(partnerIds);

        SearchParameters params = bld.build();
        try {
            IElasticSearchService service = getElasticSearchService();
            return service.quickSearch(searchText, params);

        } catch (NoNodeAvailableException ex) {
            logger.error("Targeted Titles search error", ex);
            throw new InvalidSrchException(ELASTICSEARCH_NOT_AVAILABLE);

		} catch (SearchPhaseExecutionException ex) {
			logger.error("Targeted Title search error", ex);
			throw new InvalidSrchException("Invalid search criteria. " +
					"Please consult the user guide for Targeted Title search syntax.");
		} catch (Exception ex) {
			logger.error("Site title Quick search error", ex);
			throw new InvalidSrchException("Error occured while performing " +
                    "Targeted Title search. Please check logs for more details.");
		}
    }

	/**
	 * Returns Elasticsearch's count of matching titles grouped by site id, using the filter's
	 * paging, sorting and criteria mode, with errors handled as in the other advanced searches.
	 */
	public Map<Long,Long> getCountBySite(TitleFilter filter, List<Long> partnerIds) {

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
				throw new RuntimeException(ex);
	        }
	}

	/**
	 * Creates the helper on first use; start() configures this same instance, so both must reach
	 * it through this getter.
	 */
	private TitleSearchQueryHelper getSearchQueryHelper(){
        if (searchQueryHelper == null) {
            searchQueryHelper = new TitleSearchQueryHelper();
        }
        return searchQueryHelper;
    }

    private TitleQuickSearchQueryHelper getQsQueryHelper(){
        if (qsQueryHelper == null) {
            qsQueryHelper = new TitleQuickSearchQueryHelper();
        }
        return qsQueryHelper;
    }

    /**
     * Decides whether a file path is shared. A page of two hits is enough to tell zero, one or
     * more matches: more than one means shared, zero means not shared, and exactly one means
     * shared only when it belongs to a title other than titleId, or when titleId is null.
     */
    private boolean multiFieldSearchFileInIndex(String filePath, Long titleId, CriteriaMode criteriaMode) {
        TitleSearchResult tsr = null;
        try{
            // Any error from the multi-field search, checked or runtime, is logged and rethrown as
            // RuntimeException, so callers see one exception type.
            tsr = getTitlesMultiFieldSearch(filePath, Arrays.asList(FILE_FIELDS_NAME_WITH_WILDCARD),
            new PagingInfo(0, 2), null , criteriaMode);
        }catch(Exception ex){
            logger.error("Multiple Field search error:", ex);
            throw new RuntimeException(ex);
        }

        // if 2 file paths are found both are shared paths
        long count = tsr.getCount();
        // The decision uses the total count rather than the rows returned, so a count of 5 still
        // reads as shared even though only two rows were fetched.
        if (count > 1)
            return true;
        else if (count == 0)
            return false;
        else if( count == 1){
            if(titleId == null || tsr.getRow(titleId) == null)
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public boolean isSharedFilePathAllcopies(String filePath, Long titleId) {
        // first try to search for Master copies which are also containing site copies, with SERIES info as well
        if(isSharedFilePathAllcopies(filePath, titleId, null))
        return true;

        // if not shared, then try to search for Site copies directly
        if(isSharedFilePathAllcopies(filePath, titleId, CriteriaMode.SITE))
            return true;
        else
            return false;
    }

    @Override
    public boolean isSharedFilePathAllcopies(String filePath, Long titleId, CriteriaMode criteriaMode) {
        // A null mode means master first, then series, with the series search run only when master
        // does not already report the path shared; any other mode searches just that one index.
        if(criteriaMode == null){
            // this case is a combination of SERIES and MASTER criteria
            // the Series search is skipped when the Master search already found the path
            if(multiFieldSearchFileInIndex(filePath, titleId, CriteriaMode.MASTER)){
                return true;
            }else{
                if(multiFieldSearchFileInIndex(filePath, titleId, CriteriaMode.SERIES)){
                    return true;
                }else{
                    return false;
                }
            }
        }else{
            return multiFieldSearchFileInIndex(filePath, titleId, criteriaMode);
        }
    }

}
