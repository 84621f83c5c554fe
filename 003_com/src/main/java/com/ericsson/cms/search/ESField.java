/*
 * Holds one field's value or values, switching from a single value to a list when a second
 * non-null value arrives.
 */
package com.ericsson.cms.search;

import java.util.ArrayList;
import java.util.List;

public class ESField 
{
	private Object singleValue;
	private List<Object> multiValue;
	
	
	public boolean isMultiValue()
	{
		if (multiValue != null)
			return true;
		
		return false;
	}
	
	
	public Object getSingleValue()
	{
		return singleValue;
	}
	
	
	public List<Object> getMultiValue() 
	{
		return multiValue;
	}
	
	
	/**
	 * Null values are ignored. For example, adding "a" then "b" leaves singleValue null and
	 * multiValue [a, b].
	 */
	public void addValue(Object val)
	{
		if (val == null)
			return;
		else if (multiValue != null)
			multiValue.add(val);
		else if (singleValue == null)
			singleValue = val;
		else
		{
			multiValue = new ArrayList<Object> ();
			multiValue.add(singleValue);
			singleValue = null;
			multiValue.add(val);
		}
	}
}
