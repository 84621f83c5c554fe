/*
 * Turns paging, sorting, column, mode, site and partner criteria into one SearchParameters object,
 * which build returns. Every setter writes into the single params instance created in the
 * constructor, so setters can be called in any order before build. Calls made after build still
 * change the object already returned. Several setters return early on null or empty input and
 * leave params unchanged.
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

public class SearchParametersBuilder
{    
    private SearchParameters params;

    
    public SearchParametersBuilder()
    {
        params = new SearchParameters();
    }
    
    
    public SearchParameters build()
    {
        return params;
    }
    
    
    public void setPagingInfo(PagingInfo pagingInfo)
    {
        if (pagingInfo == null) {
            return;
        }
        
        // The start index becomes the page offset, and the max record count becomes the page size.
        params.setPageFrom(pagingInfo.getStartIndex());
        params.setPageSize(pagingInfo.getMaxRecordCount());
    }
    
    public void setSortingInfo(SortingInfo sortInfo)
    {
        if (sortInfo == null) {
            return;
        }
  
        // Determine asset type for ASSET sort field type.
        String assetType = FieldType.ASSET == sortInfo.getFieldType() ? 
                                sortInfo.getAssetType() : null;
        
        params.setSortField(ElasticSearchUtil.createElasticSearchKey(assetType, sortInfo.getSortItemName()));
        // Any order other than ASCENDING, including a null order, gives a descending sort.
        params.setAscSortOrder(SortOrder.ASCENDING == sortInfo.getOrder());
    }

    
    public void setSearchColumns(List<SearchColumn> columns)
    {      
        List<SearchParameters.FieldInfo> fields = ElasticSearchUtil.buildFieldKeys(columns);       
        params.setFields(fields);
    }
    
    /**
     * The siteId here only goes to the field key builder and is not stored in params. setSiteId
     * stores it separately.
     */
    public void setSearchColumns(List<SearchColumn> columns, int siteId)
    {      
        List<SearchParameters.FieldInfo> fields = ElasticSearchUtil.buildFieldKeys(columns, siteId);       
        params.setFields(fields);
    }
    
    public void setCriteriaMode(CriteriaMode criteriaMode)
    {
        // A null criteriaMode throws NullPointerException at the switch. Any mode other than the
        // three handled leaves the index type unchanged.
        switch (criteriaMode)
        {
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


    public void setSiteId(int siteId)
    {
        params.setSiteId(siteId);
    }


    public void setSiteStatus(SiteType siteType, Integer siteStatus)
    {
        if ((siteStatus == null) || (siteType == null)) {
            return;
        }
        
        if (siteType == SiteType.DISTRIBUTION_SITE) {
            // siteStatus is used as an ordinal into the status enum, so 0 selects its first
            // constant. An out-of-range value throws ArrayIndexOutOfBoundsException. Site types
            // other than these two set no status.
            params.setSiteStatus(DistributionStatus.values()[siteStatus].toString());
        } else if (siteType == SiteType.TRACKING_SITE) {
            params.setSiteStatus(TrackingStatus.values()[siteStatus].toString());
        }
    }


    public void setPartnerIds(List<Long> partnerIds)
    {
        if ((partnerIds == null) || partnerIds.isEmpty()) {
            return;
        }
        
        // Unboxes the ids into a primitive long array. A null element in the list throws
        // NullPointerException during unboxing.
        params.setPartnerIds(partnerIds.stream().mapToLong(Long::longValue).toArray());
    }

    
    public void setSearchFiledNames(List<String> searchFiledNames)
    {
        // Unlike setPartnerIds, this has no null or empty check, so a null list is stored as
        // given.
        params.setSearchFieldNames(searchFiledNames);
    }
}
