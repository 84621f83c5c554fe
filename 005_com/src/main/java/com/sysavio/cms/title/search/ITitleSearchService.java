/*
 * Service contract for title searches: methods take an ExpNode criteria tree, a list of
 * SearchFieldNode conditions or a TitleFilter, and return title ids, Title entities, counts or
 * TitleSearchResult rows holding the asked SearchColumn values. Site-title variants also take site
 * ids and a SiteType; the FromES and fromES variants name Elasticsearch, and some take an Integer
 * limit. The free-text quick searches declare InvalidSrchException.
 */
package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * "Title Search": finds titles, site titles and files by criteria, on the database or on
 * Elasticsearch.
 */
public interface ITitleSearchService extends Service {

    boolean checkExistenceIncludeAllcopies(ExpNode condition);

    List<Long> getTitleIdsIncludeAllcopies(ExpNode condition);

    List<Title> getTitleCopies(Long masterTitleId);

    List<Long> getTitleIds(ExpNode condition);

    List<Long> getTitleIds(List<SearchFieldNode> searchFields);

    List<Title> search(List<? extends SearchFieldNode> searchFields);

    List<Title> getSiteTitle(List<? extends SearchFieldNode> searchFields, Collection<Integer> siteIds, SiteType siteType);

    List<Long> getMasterTitleIdsFromES(ExpNode condition);

    /**
     * The limit is a boxed Integer, so callers may pass null; what null means is left to the
     * implementation.
     */
    List<Long> getMasterTitleIdsFromES(ExpNode condition, Integer limit);

    List<Title> getTitles(List<Long> titleIds);

    List<Title> search(ExpNode condition);

    /**
     * Unlike getTitleSearchResults below, this takes no CriteriaMode, while that one takes a mode
     * to choose master, series or site titles.
     */
    TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns);

    TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns,
            CriteriaMode criteriaMode);

    /**
     * The filter carries the criteria, sort, page and criteria mode; the partner ids are a
     * separate argument.
     */
    TitleSearchResult getSearchResults(TitleFilter filter, List<Long> partnerIds, List<SearchColumn> searchColumns);

    long getTitleCount(TitleFilter filter, List<Long> partnerIds);

    List<Long> getSiteTitleIds(ExpNode condition, Collection<Integer> siteIds, SiteType siteType);

    List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType);

    List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType, Integer limit);

    List<Title> getSiteTitle(ExpNode condition, Collection<Integer> siteIds, SiteType siteType);

    /**
     * The name is spelled geAllTitlesIds, and callers must use it as written.
     */
    List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> siteIds, SiteType siteType);

    TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> searchColumns,
            Collection<Integer> siteIds, SiteType siteType, List<Long> partnerIds);

    TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String searchText, TitleFilter filter,
            List<Long> partnerIds, List<SearchColumn> searchColumns) throws InvalidSrchException;

    TitleSearchResult getTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo,
            SortingInfo sortInfo, List<SearchColumn> searchColumns, CriteriaMode criteriaMode)
            throws InvalidSrchException;

    /**
     * Adds a SiteType and a boxed site id and site status to the quick search, so either of the
     * boxed values can be passed as null.
     */
    TitleSearchResult getTargetedTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo,
            SortingInfo sortInfo, List<SearchColumn> searchColumns, SiteType siteType, Integer siteId,
            Integer siteStatus) throws InvalidSrchException;

    List<FileSearchResult> findAssetWithFileName(String filePath, String providerId);

    List<String> findFieldMatchingCriteria(SearchColumn field, ExpNode criteria);

    List<SeriesInfo> getSeriesInfos(ExpNode seasonConditions);

    /**
     * Returns Long counts keyed by Long for the filter and partner ids.
     */
    Map<Long, Long> getCountBySite(TitleFilter filter, List<Long> partnerIds);

    boolean isSharedFilePathAllcopies(String filePath, Long titleId);

    /**
     * Overload that adds a CriteriaMode to the shared-file-path check.
     */
    boolean isSharedFilePathAllcopies(String filePath, Long titleId, CriteriaMode criteriaMode);
}
