package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.List;

/**
 * Individual field location search criteria.
 *
 */
public class SearchField 
{
	/**
	 * A plain bean with no checks; every field may be null until set, and the builders read values
	 * by position.
	 */
	private String name;
	/**
	 * Range parameters read index 0 as the lower bound and index 1 as the upper; value parameters
	 * read only index 0.
	 */
	private List<String> values;
	private SearchType searchType;
	private SearchOperator searchOperator;
	private ParamType paramType;
	private String sectionName;
	
	/**
	 * Default constructor.
	 */
	public SearchField()
	{
	}
	
	/**
	 * 
	 * @return
	 * 		Name of the field being searched for.
	 */
	public String getName() {
		return name;
	}
	/**
	 * 
	 * @param name
	 * 		Name of the field being searched for.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 
	 * @return
	 * 		Values being searched for.
	 */
	public List<String> getValues() {
		return values;
	}
	/**
	 * 
	 * @param values
	 * 		Values being searched for.
	 */
	public void setValues(List<String> values) {
		this.values = values;
	}
	
	/**
	 * 
	 * @return
	 * 		Search operator to use with the provided search values.
	 */
	public SearchOperator getSearchOperator() {
		return searchOperator;
	}
	/**
	 * 
	 * @param searchOperator
	 * 		Search operator to use with the provided search values.
	 */
	public void setSearchOperator(SearchOperator searchOperator) {
		this.searchOperator = searchOperator;
	}
	
	/**
	 * 
	 * @return
	 * 		Parameter type being searched for.
	 */
	public ParamType getParamType() {
		return paramType;
	}
	/**
	 * 
	 * @param paramType
	 * 		Parameter type being searched for.
	 */
	public void setParamType(ParamType paramType) {
		this.paramType = paramType;
	}
	
	/**
	 * 
	 * @return
	 * 		Data type of the searched for parameter.
	 */
	public SearchType getSearchType() {
		return searchType;
	}
	/**
	 * 
	 * @param searchType
	 * 		Data type of the searched for parameter.
	 */
	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}
	
	/**
	 * 
	 * @return
	 * 		'true' if parameter type is by way of list - else, 'false'.
	 */
	public boolean isListParameter()
	{
		// A null paramType makes all three checks false, so the field adds nothing to title
		// criteria and yields a null FieldInfo in metadata search.
		return getParamType() == ParamType.LIST;
	}

	/**
	 * 
	 * @return
	 * 		'true' if parameter type is by way of range - else, 'false'.
	 */
	public boolean isRangeParameter()
	{
		return getParamType() == ParamType.RANGE;
	}
	
	/**
	 * 
	 * @return
	 * 		'true' if parameter type is by way of single value - else, 'false'.
	 */
	public boolean isValueParameter()
	{
		return getParamType() == ParamType.VALUE;
	}
	
	/**
	 * 
	 * @return
	 * 		Section name.
	 */
	public String getSectionName() {
		// When set, it becomes the FieldInfo asset type in metadata search; title column search
		// ignores it.
		return sectionName;
	}
	/**
	 * 
	 * @param sectionName
	 * 		Section name.
	 */
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
}
