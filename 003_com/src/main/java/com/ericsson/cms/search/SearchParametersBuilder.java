/*
 * Collects search settings in one SearchParameters instance that build returns. Each setter copies
 * one piece of request input onto it: paging, sorting, columns, index type, site, status, partners
 * or field names. build returns the same object each time, so setters called after build still
 * change what the caller holds. Setters that skip null or empty input leave the SearchParameters
 * defaults in place.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;

import java.util.List;

/**
 * Helps to build SearchParameters object.
 */
public class SearchParametersBuilder {
    /**
     * Created once per builder and shared by every setter and by build.
     */
    private SearchParameters params = new SearchParameters();

    public SearchParameters build() {
        return params;
    }

    public void setPagingInfo(PagingInfo pagingInfo) {
        // Null paging leaves the page start and size as they were.
        if (pagingInfo == null) {
            return;
        }
        params.setPageFrom(pagingInfo.getStartIndex());
        params.setPageSize(pagingInfo.getMaxRecordCount());
    }

    public void setSortingInfo(SortingInfo sortInfo) {
        if (sortInfo == null) {
            return;
        }
        // The asset type goes into the key only when sorting on an asset field; for any other
        // field type the key is built with a null asset type.
        final String assetType = FieldType.ASSET == sortInfo.getFieldType() ? sortInfo.getAssetType() : null;
        params.setSortField(ElasticSearchUtil.createElasticSearchKey(assetType, sortInfo.getSortItemName()));
        // Any order other than ASCENDING, including null, gives a descending sort.
        params.setAscSortOrder(SortOrder.ASCENDING == sortInfo.getOrder());

    }

    public void setSearchColumns(List<SearchColumn> searchColumns) {
        params.setFields(ElasticSearchUtil.buildFieldKeys(searchColumns));
    }

    public void setSearchColumns(List<SearchColumn> searchColumns, int siteId) {
        // The siteId overload passes the site on to buildFieldKeys so the field keys can be built
        // for that site.
        params.setFields(ElasticSearchUtil.buildFieldKeys(searchColumns, siteId));
    }

    public void setCriteriaMode(CriteriaMode criteriaMode) {
        // A null criteriaMode makes this enum switch throw NullPointerException; modes other than
        // the three listed leave the index type unchanged.
        switch (criteriaMode) {
        case MASTER:
            params.setTitleIndexType(ElasticSearchIndexType.MASTER);
            break;

        case SERIES:
            params.setTitleIndexType(ElasticSearchIndexType.SERIES);
            break;

        case SITE:
            params.setTitleIndexType(ElasticSearchIndexType.SITE);
            break;
        default:
            break;
        }
    }

    public void setSiteId(int siteId) {
        params.setSiteId(siteId);
    }

    /**
     * Set the site status. Map the status integer to the ES equivalent name.
     * Only set a value if the input isn't null.
     */
    public void setSiteStatus(SiteType siteType, Integer siteStatus) {
        if (siteStatus == null || siteType == null) {
            return;
        }
        if (siteType == SiteType.DISTRIBUTION_SITE) {
            // The status integer is used as an ordinal, so for example 0 selects the first
            // DistributionStatus constant; it must be within range of the chosen enum.
            params.setSiteStatus(DistributionStatus.values()[siteStatus].toString());
        } else if (siteType == SiteType.TRACKING_SITE) {
            // Site types other than distribution and tracking leave the site status unset.
            params.setSiteStatus(TrackingStatus.values()[siteStatus].toString());
        }
    }

    /**
     * Set the partners to return title search results for. Only set the value if it isn't null or empty. Otherwise, we will
     * not do a partner search in ES.
     */
    public void setPartnerIds(List<Long> partnerIds) {
        if (partnerIds == null || partnerIds.isEmpty()) {
            return;
        }
        // Each element is unboxed into the long array, so every element must be non-null.
        params.setPartnerIds(partnerIds.stream().mapToLong(Long::longValue).toArray());
    }

    public void setSearchFiledNames(List<String> searchFieldNames) {
        params.setSearchFieldNames(searchFieldNames);
    }

}
