package com.sysavio.content.contentclass.spec;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.HashMap;
import java.util.Map;

/**
 * Data structure for holding a flat asset.
 * The flat representation of an asset holds all of the asset variables mapped to a xpath.
 */
public class FlatAsset 
{
	private TitleType title;
	/**
	 * Keyed by xpath; adding a variable under an existing xpath replaces the earlier one.
	 */
	private Map<String, VariableType> variableMap = new HashMap<String, VariableType>();
	
	public FlatAsset(TitleType title)
	{
		this.title = title;
	}
	
	public TitleType getTitleType() { return title; }
	
	/**
	 * Returns null when no variable was added under that xpath.
	 */
	public VariableType findVariableTypeByPath(String xpath)
	{
		return variableMap.get(xpath);
	}
	
	public void addVariable(String xpath, VariableType variable)
	{
		variableMap.put(xpath, variable);
	}
}
