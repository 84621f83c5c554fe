/*
 * Turns a custom-field xpath that ends in @value into the xpath of its typed value element. The
 * data type looked up for the xpath picks the element name, and the bare name in the name
 * predicate is then put in quotes; a wrong prefix or an unmapped type throws RuntimeException.
 */
package com.sysavio.metadatamanager.util;

public class CustomFieldXPathConverter
{

	// Format of xpath for custom field /Fields/CustomFields/CustomField[@name=CustomField4]/@value
	public static String getActualXpath(String fldXpath)
	{
		if(!fldXpath.startsWith("/Fields/CustomFields/CustomField"))
		{
			throw new RuntimeException("Invalid xpath for custom field:" + fldXpath);
		}
		String dataType = DataTypeMappingReader.getInstance().determineDataType(fldXpath);
		if(dataType == null)
		{
			throw new RuntimeException("Datatype not found for custom field:" + fldXpath);
		}
		String actualXPath;
		//Map the data type to the matching value element name
		if(dataType.equals("integer"))
		{
			actualXPath = fldXpath.replaceAll("@value", "IntegerValue");
		}
		else if(dataType.equals("float"))
		{
			actualXPath = fldXpath.replaceAll("@value", "FloatValue");
		}
		else if(dataType.equals("date"))
		{
			actualXPath = fldXpath.replaceAll("@value", "DatetimeValue");
		}
		else if(dataType.equals("time"))
		{
			actualXPath = fldXpath.replaceAll("@value", "TimeValue");
		}
		else if(dataType.equals("boolean"))
		{
			actualXPath = fldXpath.replaceAll("@value", "BooleanValue");
		}
		else
		{
			// Any other type, such as string, maps to the plain Value element.
			actualXPath = fldXpath.replaceAll("@value", "Value");
		}
		// Example for an integer field:
		// "/Fields/CustomFields/CustomField[@name=CustomField4]/IntegerValue" splits into
		// "CustomField4" and "/IntegerValue", giving
		// "/Fields/CustomFields/CustomField[@name=\"CustomField4\"]/IntegerValue".
		String[] parts = actualXPath.split("=");
		if(parts.length > 1)
		{
			String[] subParts = parts[1].split("]");
			if(subParts.length > 1)
			{
				String cfName = subParts[0];
				actualXPath = parts[0] + "=\"" + cfName + "\"]" +subParts[1];
			}
		}
		return actualXPath;
	}
	
}
