/*
 * Keeps one shared pair of maps loaded by init from the XPathMapping.dat classpath resource. Each
 * "old,new" line maps an old spec field path to a new one and back. Until init runs, every lookup
 * falls back to returning the path as given. When an old or new path repeats, the last line read
 * wins.
 */
package com.sysavio.content.contentclass.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Translates spec field paths to java data model style path elements and vice-versa.
 */
public class XPathTranslator 
{
	private static Logger logger = Logger.getLogger(XPathTranslator.class);

	private static XPathTranslator instance = new XPathTranslator();
	private Map<String, String> old2newMap = new HashMap<String, String>();
	private Map<String, String> new2oldMap = new HashMap<String, String>();
	
	private XPathTranslator()
	{
	}

	public static XPathTranslator instance()
	{
		return instance;
	}
	
	public void init() throws Exception
	{
		String resName = "XPathMapping.dat";
		String line;
		
		logger.info("Loading field xpath mappings from " + resName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(XPathTranslator.class.getClassLoader().getResourceAsStream(resName)));

		while ((line = reader.readLine()) != null)
		{
			// ignore comments, blank lines or malformed lines
			if (line.startsWith("#") || line.indexOf(",") == -1)
			{
				continue;
			}
			
			// Only the first two columns count: "a,b,c" maps a to b.
			String[] fields = line.split(",");
			if (fields.length < 2)
			{
				continue;
			}
			
			String oldField = fields[0].trim();
			String newField = fields[1].trim();
			
			old2newMap.put(oldField, newField);
			new2oldMap.put(newField, oldField);
		}
		reader.close();
		
		logger.info("Loaded field xpath mappings");
	}
	
	public String old2new(String oldField) 
	{
		// Example: "/Title" is looked up as "/Fields/Title".
		String path = oldField.startsWith("/Fields") ? oldField : "/Fields" + oldField;
		String newField = old2newMap.get(path);
		if (newField == null)
		{
			newField = path;	// no mapping found, keep the path as is
		}
		
		// post-processing to handle the Value element
		if (newField.startsWith("/Fields/CustomFields") && newField.endsWith("/value"))
		{
			// Example: "/Fields/CustomFields/x/value" becomes "/Fields/CustomFields/x/@value".
			newField = newField.replace("/value", "/@value");
		}

		return newField;
	}
	
	public String new2old(String newField)
	{
		String oldField = new2oldMap.get(newField);
		if (oldField == null)
		{
			oldField = newField;	// no mapping found, keep the path as is
		}
		return oldField;
	}
	
	public boolean containsOldPath(String oldPath)
	{
		// Unlike old2new, this checks the path exactly as given, with no /Fields prefix added.
		return old2newMap.containsKey(oldPath);
	}
	
	public boolean containsNewPath(String newPath)
	{
		return new2oldMap.containsKey(newPath);
	}
}
