package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;

/**
 * This class provides dataType utility functions that can be used by other classes in the system.
 *
 * 
 */

public class DataTypeMappingReader 
{

	private static final String NON_NEGATIVE = "nonnegative";
	
	private static DataTypeMappingReader instance = null;
	Map<String, String> dataTypeXpathMap;
	Map<String, String> dataTypeExtXpathMap;
	private static final Logger logger = Logger.getLogger(DataTypeMappingReader.class);

	//--------------------------------------------------------------
	/**
	 * Loads the data type mappings from the given mapping file.
	 */
	protected DataTypeMappingReader(String dataTypeMappingFile, PluginManager pm)
	{
		// The pm argument is not used; both maps come from the same mapping file.
		dataTypeXpathMap = MappingFileParser.readFieldMapping(dataTypeMappingFile);
		dataTypeExtXpathMap = MappingFileParser.readFieldExtMapping(dataTypeMappingFile);
	}

	//--------------------------------------------------------------
	/**
	 * Create a single instance of this class.
	 * @return The single instance of this class.
	 */
	public static DataTypeMappingReader getInstance()
	{
		//return the instance of the objet
		return getInstance(null, null);
	}

	//--------------------------------------------------------------
	/**
	 * Create a single instance of this class.
	 * @return The single instance of this class.
	 */
	public static DataTypeMappingReader getInstance(PluginManager pm)
	{
		//return the instance of the objet
		return getInstance(null, pm);
	}

	//--------------------------------------------------------------
	/**
	 * Create a single instance of this class.
	 * @return The single instance of this class.
	 */
	public static synchronized DataTypeMappingReader getInstance(String dataTypeMappingFile, PluginManager pm)
	{
		if (instance == null)
		{
			if (dataTypeMappingFile == null)
			{
				// The file name is used only by the first call; later calls return the existing
				// instance and ignore their arguments.
				dataTypeMappingFile = "DatatypeMapping.dat";
			}
			instance = new DataTypeMappingReader(dataTypeMappingFile, pm);
		}

		return (instance);
	}
	
	//--------------------------------------------------------------
		/**
		 * This looks up the data type from the list of data type mapping.
		 * @param ttvXPath The xpath to look up a data type for.
		 * @return The data type of the provided xpath.
		 */
		public synchronized String determineDataType(String ttvXPath)
		{
			String type = null;
			
			if(dataTypeXpathMap.containsKey(ttvXPath))
			{
				type = dataTypeXpathMap.get(ttvXPath);
			}
			
			// The built-in custom field types are checked after the file map, so they override any
			// type the file gives for the same xpath.
			Map<String, String> customFieldsDataTypeXpathMap = getCustomFieldsExtraDatatypeMap();
			if(customFieldsDataTypeXpathMap.containsKey(ttvXPath))
			{
				type = customFieldsDataTypeXpathMap.get(ttvXPath);
			}
			
			return type;
		}

	/* Additional xpath data types for custom fields that are
	 * not configured in the mapping file
	 * 
	 */
	private static Map<String, String> getCustomFieldsExtraDatatypeMap() 
	{
		// Built anew on every lookup; these four names are always typed as string.
		Map<String, String> customFieldsDataTypeXpathMap = new HashMap<String, String>();
		//StringValue
		customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=LookupKey]/@value","string"); 
		customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=MaterialId]/@value","string"); 
		customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value","string");
		customFieldsDataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value","string");
		return customFieldsDataTypeXpathMap;
	}
	
	//--------------------------------------------------------------
	/**
	 * This looks up the data type extension from the list of data type mapping.
	 * @param ttvXPath The xpath to look up a data type extension for.
	 * @return True if the extension for the data type of the provided xpath is nonnegative.
	 */
	public synchronized boolean isNonNegative(String ttvXPath)
	{
		boolean isNonNegative = false;

		if(dataTypeExtXpathMap.containsKey(ttvXPath))
		{
			String ext = dataTypeExtXpathMap.get(ttvXPath);
			// Matching is case-sensitive; only the exact text "nonnegative" counts.
			if(ext.equals(NON_NEGATIVE))
			{
				isNonNegative = true;
			}
		}

		return isNonNegative;
	}
	
	//--------------------------------------------------------------
	/**
	 * This returns whether the specified xpath has children defined.
	 * @param ttvXPath The xpath to look up children for.
	 * @return True if there are children for this xpath.
	 */
	public synchronized boolean hasChildren(String ttvXPath)
	{
		// The slash keeps "/A/B" from matching a sibling such as "/A/BC".
		String prefix = ttvXPath + "/";
		
		for(String key : dataTypeXpathMap.keySet())
		{
			if(key.startsWith(prefix))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reload custom field data type mapping.
	 * @param grps
	 */
	
	public synchronized void refreshCustomFieldDataTypeMap(List<CustomFieldGroup> grps) {
		// A null list leaves the previous custom field entries in place, while an empty list
		// removes them all.
		if(grps == null) {
			return;
		}
		//remove previously loaded custom field map entries
		Iterator<String> it = dataTypeXpathMap.keySet().iterator();
		while(it.hasNext()) {
			String xpath = it.next();
			if(!xpath.startsWith("/Fields/CustomFields")) continue;
			it.remove();
		}
		//add custom field data type entries
		for(CustomFieldGroup g : grps) {
			List<CustomField> cflds = g.getCustomFieldList();
			if(cflds == null) continue;
			for(CustomField cfld : cflds) {
				String cfName = cfld.getName();
				String dataType = cfld.getDataType();
				// Types are stored lowercased to match the lowercase comparisons in
				// CustomFieldXPathConverter; a null data type throws NullPointerException.
				dataTypeXpathMap.put("/Fields/CustomFields/CustomField[@name="+cfName+"]/@value", dataType.toLowerCase());
			}
		}
	}

}
