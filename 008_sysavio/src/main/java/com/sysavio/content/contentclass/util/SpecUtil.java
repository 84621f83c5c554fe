package com.sysavio.content.contentclass.util;

import com.sysavio.watchpoint.pmm.title.conf.SpecificationJaxbService;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationReader;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility class for loading specifications and extensions.
 */
public class SpecUtil 
{
	private static Logger logger = Logger.getLogger(SpecUtil.class);

	private SpecUtil() { }

	/**
	 * Each line "key, value" adds a trimmed entry; a later line with the same key replaces an
	 * earlier one.
	 */
	public static void loadDataTypeMappingTemplate(Map<String, String> dataTypeMap) throws Exception
	{
		String resName = "cfDataTypeMapping.dat";
		String line;
		
		logger.info("Loading default cfDataTypeMapping.dat...");
		InputStream resource = SpecUtil.class.getClassLoader().getResourceAsStream(resName);
		if (resource == null)
		{
			throw new Exception("Could not find " + resName);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(resource));

		try
		{
		while ((line = reader.readLine()) != null)
		{
			// ignore comments, blank lines or malformed lines
			if (line.startsWith("#") || line.indexOf(",") == -1)
			{
				continue;
			}
			
			String[] columns = line.split(",");
			if (columns.length < 2)
			{
				continue;
			}
			// Columns after the second are ignored, e.g. "a, b, c" maps "a" to "b".
			String[] fields = { columns[0].trim(), columns[1].trim() };
			
			dataTypeMap.put(fields[0], fields[1]);
		}
		}
		finally
		{
			reader.close();
		}
		
		logger.info("Loaded data type mapping.");
	}
	
	/**
	 * @return Loads the specification from the path argument and returns it, leaving the caller
	 * to deal with merging.
	 * @param path to load from.
	 * @throws Exception 
	 */
	public static Specification loadSpecification(String path) throws Exception
	{
		logger.info("Loading specification from " + path);
		SpecificationJaxbService service = new SpecificationJaxbService();
		Specification spec = service.unmarshal(path);
		logger.info("Loaded spec.");
		return spec;
	}
	
	public static Specification loadNewSpecificationTemplate(String resName) throws Exception
	{
		logger.info("Loading new spec template " + resName + " from a jar...");
		// Loaded through the class loader, so resName is a classpath resource path and not a file
		// path.
		InputStream resource = SpecUtil.class.getClassLoader().getResourceAsStream(resName);
		if (resource == null)
		{
			throw new Exception("Could not find " + resName);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(resource));
		
		SpecificationJaxbService service = new SpecificationJaxbService();
		Specification spec;
		try
		{
			spec = service.unmarshal(reader);
		}
		finally
		{
			reader.close();
		}
		logger.info("Loaded spec.");
		return spec;
	}
	
	/**
	 * @return Loads the UISpecification from the given path and returns it, leaving the caller
	 * to deal with merging.
	 * @param uiSpecPath to load from.
	 * @throws Exception 
	 */
	public static UISpecification loadUISpecification(String uiSpecPath) throws Exception
	{
		logger.info("Loading UI Spec from " + uiSpecPath);
		SpecificationReader service = new SpecificationReader();
		UISpecification uiSpec = service.unmarshal(uiSpecPath, null, null);
		logger.info("Loaded UI spec.");
		return uiSpec;
	}
	
	public static VariableType findCustomFieldsVariable(TitleType title)
	{
		if (title == null)
		{
			return null;
		}
		
		// Only top-level metadata variables are checked, and the name must match exactly.
		for (VariableType var : title.getMetadata().getVariable())
		{
			if ("CustomFields".equals(var.getName()))
			{
				return var;
			}
		}
		return null;
	}
	
	public static void addCustomFieldsVariable(TitleType title, VariableType cfVar)
	{
		// Appends even when a CustomFields variable already exists; callers check with
		// findCustomFieldsVariable first.
		title.getMetadata().getVariable().add(cfVar);
	}
	
	/**
	 * @return a TitleType object that was found in the specPath.
	 * @param spec to search for the path.
	 * @param specPath the full path of the title.
	 */
	public static TitleType findTitleByPath(Specification spec, String specPath)
	{
		SpecSearchHelper helper = new SpecSearchHelper();
		return helper.findTitle(spec, specPath);
	}
}
