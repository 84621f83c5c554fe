/*
 * Service contract for saving, loading, listing and deleting stored TitleSearch objects, and for
 * deleting an ExpNode. Loading by id declares TitleSearchNotFoundException; listing by user name
 * takes a criteria mode plus an offset and count for paging.
 */
package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Stores the title searches users save (their own or shared with everybody).
 */
public interface ITitleSearchPersistenceService extends Service {

    void deleteTitleSearch(Serializable titleSearchId);

    /**
     * The bulk delete takes Integer ids, while the single delete takes any Serializable id.
     */
    void deleteTitleSearches(Set<Integer> titleSearchIds);

    TitleSearch getTitleSearch(Serializable titleSearchId) throws TitleSearchNotFoundException;

    List<TitleSearch> getTitleSearchByUserName(String userName, boolean getAllVisibleToUser,
            CriteriaMode criteriaMode, int offset, int count);

    void saveTitleSearch(TitleSearch titleSearch);

    void deleteExpNode(ExpNode expNode);
}
