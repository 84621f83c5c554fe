package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Reads the asset rows of a title, or of the titles of an asset list, with the values of the given
 * metadata columns.
 */
public interface IAssetInfoProvider extends Service {

    List<AssetSearchInfo> getAssetInfo(long titleId, List<SearchColumn> searchColumns);

    List<AssetSearchInfo> getTitleAssetInfo(Long assetListId, List<SearchColumn> searchColumns);
}
