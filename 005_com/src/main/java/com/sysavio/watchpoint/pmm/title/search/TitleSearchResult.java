package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;

/**
 * Data object that contains the result of a title search.
 * 
 *
 */
public class TitleSearchResult {
	
	/**
	 * Holds the current page of results; the count covers the whole search, so it may exceed
	 * titles.size().
	 */
	private Collection<Title> titles;
	private int count;
	
	/**
	 * Constructor.
	 * @param titles
	 * 		List of titles.
	 * @param count
	 * 		Number of titles in the total search.
	 */
	public TitleSearchResult(Collection<Title> titles, int count) {
		// Both values are stored as given, with no check that they agree.
		this.titles = titles;
		this.count = count;
	}
	
	/**
	 * 
	 * @return
	 * 		List of titles.
	 */
	public Collection<Title> getTitles()
	{
		return titles;
	}

	/**
	 * 
	 * @return
	 * 		Number of titles in the total search.
	 */
	public int getCount() 
	{
		return count;
	}
}
