package com.sysavio.content.contentclass.util;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;

/**
 * Supports searching for a path inside of a Specification object.
 */
public class SpecSearchHelper 
{
	/**
	 * Set on each findTitle call, so a single helper must not be shared by concurrent searches.
	 */
	private String searchPath;
	
	/**
	 * Returns the first match found depth-first, or null if the spec is null or nothing matches.
	 */
	public TitleType findTitle(Specification spec, String searchPath)
	{
		if (spec == null)
		{
			return null;
		}
		
		// search for the title
		this.searchPath = searchPath;
		TitleType title = walkTitleTree(spec.getTitle(), null);
		
		return title;
	}
	
	private TitleType walkTitleTree(TitleType title, String parentPath)
	{
		// get the fully qualified path for the title
		String name = title.getName();
		// Paths are built the same way as in FlatSpecBuilder, e.g. "A/B", so the two can be used
		// together.
		String pathName = (parentPath == null ? name : parentPath + "/" + name); 
		
		// bingo!
		if (pathName.equals(searchPath))
		{
			return title;
		}
			
		// next, try child titles
		if (title.getChildTitles() == null)
		{
			return null;
		}
		
		// recurse into each child
		for (TitleType child : title.getChildTitles().getTitle())
		{
			TitleType newTitle = walkTitleTree(child, pathName);
			if (newTitle != null)
			{
				return newTitle;
			}
		}
		
		return null;
	}
}
