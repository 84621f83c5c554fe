/*
 * Declares a two-call search over asset lists of type L: count gives the number of matches for
 * given criteria, search returns the matching lists.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

/**
 * Searches asset lists (schedules, planners) by search criteria.
 */
public interface IAssetListSearchService<L extends IAssetList> extends Service {

    int count(SearchCriteria searchCriteria);

    Collection<L> search(SearchCriteria searchCriteria);
}
