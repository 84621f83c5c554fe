package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

/**
 * Interface identifying title search service. This service is responsible for searching titles
 * based on provided search criterias.
 * 
 */
public interface ITitleSearchService extends Service {

	/**
	 * Searches titles based on provided search criteria.
	 */
	public Collection<Title> search(SearchCriteria searchCriteria);
	
	/**
	 * Gets number of titles corresponding to provided search criteria.
	 */
	public int count(SearchCriteria searchCriteria);
	
	/**
	 * Searches titles based on provided search criteria. Additionally, the number
	 * of titles corresponding to the provided criteria will be returned.
	 *  
	 * return 
	 * 		Result containing list of titles meeting provided criteria and count of 
	 * 		the total number of titles meeting this criteria.
	 */
	public TitleSearchResult getSearchResult(SearchCriteria searchCriteria);
}
