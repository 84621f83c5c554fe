/*
 * Runs title searches for a provider. search returns the titles matching a SearchCriteria and
 * count returns how many match. The provider back-reference is set after the strategy is built.
 */
package com.sysavio.watchpoint.pmm.title.provider;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

public interface ITitleSearchStrategy {

    public ITitleProvider getTitleProvider();
    public void setTitleProvider(ITitleProvider provider);

    public Collection<Title> search(SearchCriteria criteria);

    public int count(SearchCriteria criteria);
}
