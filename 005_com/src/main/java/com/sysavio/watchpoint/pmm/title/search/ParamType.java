package com.sysavio.watchpoint.pmm.title.search;

/**
 * This enumeration defines the three possible parameter types for a field criterion.
 * 
 *
 */
public enum ParamType 
{
	/**
	 * Each constant's key is what toString returns, so the lower-case words are the values text
	 * form carries.
	 */
	VALUE ("value"),
	LIST ("list"),
	RANGE ("range");
	
	private String key;
	
	private ParamType(String key)
	{
		this.key = key;
	}
	
	public String toString()
	{
		return key;
	}
}
