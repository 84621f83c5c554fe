/*
 * A label/value pair for HTML options. Equality and hashing use both fields when both are non-null
 * and fall back to identity otherwise, while ordering uses the label alone.
 */
package com.sysavio.watchpoint.pmm.web.util;

public class HTMLOption implements Comparable<HTMLOption>
{
	private String label;
	
	private String value;
	
	public HTMLOption(String label, String value)
	{
		this.label = label;
		this.value = value;
	}
	
	/**
	 * The single-argument form uses the value as its own label.
	 */
	public HTMLOption(String value)
	{
		this.label = value;
		this.value = value;
	}
	
	public String getLabel()
	{
		return label;
	}

	public String getValue()
	{
		return value;
	}
	
	@Override
	public boolean equals (Object obj)
	{
		boolean result = false;
		if(obj instanceof HTMLOption)
		{
			HTMLOption htmlOptionObj = (HTMLOption) obj;
			
			if(htmlOptionObj.getLabel() == null || getLabel() == null || htmlOptionObj.getValue() == null || getValue() == null)
			{
				result = super.equals(obj);
			}
			else
			{
				result = htmlOptionObj.getLabel().equals(getLabel()) && htmlOptionObj.getValue().equals(getValue());
			}
			
		}
		return result;
	}
	@Override
	public int hashCode ()
	{
		int hashCode = 0;
		if (getLabel() == null || getValue() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			// The two int hash codes are multiplied as ints, so the product may wrap before it is
			// widened to long.
			long hash = getLabel().hashCode() * getValue().hashCode();
			hashCode = new Long(hash).hashCode();
		}
		return hashCode;
	}

	public int compareTo(HTMLOption obj)
	{
		// Options with the same label compare as equal even when their values differ; a null label
		// on either side raises NullPointerException.
		return this.label.compareTo(obj.label);
	}

}
