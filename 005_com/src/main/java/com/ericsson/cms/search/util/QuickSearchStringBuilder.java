/*
 * Builds one space-separated search string from title ids and typed field values, in the order
 * they are added; getQuickSearchString returns everything appended so far.
 */
package com.ericsson.cms.search.util;

import com.sysavio.metadatamanager.model.Field;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuickSearchStringBuilder 
{
	private StringBuilder stringBuilder = new StringBuilder();
	
	public QuickSearchStringBuilder()
	{
	}
	
	public void addTitleId(Long titleId)
	{
		if(titleId == null)
		{
			return;
		}
		
		stringBuilder.append(titleId).append(" ");
	}
	
	public void addField(Field field)
	{
		if(field == null)
		{
			return;
		}
		
		String type = field.getDataType();
		Object value = field.getTypedValue();
		
		// Values that are null, or whose data type is not string, integer, float, date, time or
		// timecode, add nothing. Type names match ignoring case, so an integer value 42 appends
		// "42 ". Date and time values must be Date instances, or the cast throws.
		if (value == null) {
			return;
		} else if ("string".equalsIgnoreCase(type) ||
				"integer".equalsIgnoreCase(type) ||
				"float".equalsIgnoreCase(type)) {
			stringBuilder.append(value).append(" ");
		} else if ("date".equalsIgnoreCase(type)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String str = df.format((Date)value);
			stringBuilder.append(str).append(" ");
		} else if ("time".equalsIgnoreCase(type)) {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			String str = df.format((Date)value);
			stringBuilder.append(str).append(" ");
		} else if ("timecode".equalsIgnoreCase(type)) {
			stringBuilder.append(value).append(" ");
		}
	}
	
	public String getQuickSearchString()
	{
		return stringBuilder.toString();
	}
}
