/*
 * Fills missing asset fields on a title with values from provider classes named in the content
 * class metadata. autoFill walks the title's asset tree depth-first, building a slash-separated
 * path of asset types from the root, and looks up the content-class asset registered for that
 * path. For each field marked autofillable that names a provider, a new field is added only when
 * the asset has no such field or its value is null. Providers are loaded by class name through the
 * UI specification's class loader and created anew for each field. Failures are logged and leave
 * the field unset.
 */
package com.sysavio.watchpoint.pmm.title.autofill;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class AutoFillService
{
	private Logger logger = Logger.getLogger(AutoFillService.class);
	
	private UISpecification spec;
	private Title title;
	private ContentClassMetadata contentClassMetadata;
	
	public AutoFillService(UISpecification spec, ContentClass cc, Title title)
	{
		this.spec = spec;
		// A null content class leaves the metadata null, which makes autoFill do nothing.
		if (cc != null)
		{
			this.contentClassMetadata = cc.getMetadata();
		}
		this.title = title;
	}
	
	/**
	 * Returns quietly when there is no title, no root asset or no content class metadata.
	 */
	public void autoFill()
	{
		if (title == null)
		{
			return;
		}
		
		Asset rootAsset = title.getAsset();
		if (rootAsset == null)
		{
			return;
		}
		
		if (contentClassMetadata == null)
		{
			return;
		}
		
		walkAssetTree(rootAsset, null);
	}
	
	private void walkAssetTree(Asset asset, String parentPath)
	{
		// Paths are built from asset types: a root of type movie with a related trailer gives
		// "movie", then "movie/trailer".
		String path = parentPath == null ? asset.getAssetType() : parentPath + "/" + asset.getAssetType();
		ContentClassAsset ccAsset = contentClassMetadata.getAsset(path);
		
		// Each asset is filled before its related assets are visited. Assets whose path has no
		// content-class entry are skipped, but their relations are still walked.
		processAsset(asset, ccAsset);

		for (Relation r : asset.getRelations())
		{
			walkAssetTree(r.getTargetAsset(), path);
		}
	}
	
	private void processAsset(Asset asset, ContentClassAsset ccAsset)
	{
		if (ccAsset == null)
		{
			return;
		}
		
		Collection<ContentClassField> ccFields = ccAsset.getFieldList();
		if (ccFields == null || ccFields.isEmpty())
		{
			return;
		}
		List<ContentClassField> autofillableFields = new ArrayList<ContentClassField>();
		for (ContentClassField ccField : ccFields)
		{
			if (ccField.isAutofillable() && ccField.getAutofillProvider() != null)
			{
				autofillableFields.add(ccField);
			}
		}
		autoFill(asset, autofillableFields);
	}
	
	private void autoFill(Asset asset, List<ContentClassField> ccFields)
	{
		if (ccFields == null || ccFields.isEmpty())
		{
			return;
		}		
		
		for (ContentClassField ccField : ccFields)
		{
			String xpath = ccField.getPath();
			
			Field field = asset.getFirstField(xpath);
			// Existing fields with a value are never overwritten. A provider is consulted only for
			// absent or null-valued fields.
			if (field == null || field.getValue() == null)
			{
				String className = ccField.getAutofillProvider();
				String value = getAutoFillValue(spec, className, title, asset);
				if (value != null)
				{
					field = new Field(xpath, value);
					field.setAutoFill(true);
					field.setIndices(getIndicesFromXpath(xpath));
					asset.addField(field);
				}
			}
		}
	}
	
	private ArrayList<Integer> getIndicesFromXpath(String xpath)
	{
		String [] parts = xpath.split("/");
		if (parts.length == 0)
		{
			throw new IllegalArgumentException("Invalid xpath");
		}
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (String s : parts)
		{
			if (s.equals(""))
			{
				continue;
			}
			else if (s.startsWith("@")) // skip field attributes
			{
				continue;
			}
			else
			{
				indices.add(new Integer(1)); // each path element gets index 1
			}
		}
		return indices;
	}
	
	private String getAutoFillValue(UISpecification spec, String className, Title title, Asset asset)
	{
		try
		{
			ClassLoader classloader = spec.getClassLoader();
			Class<?> providerClass = classloader.loadClass(className);
			// The provider class needs an accessible no-argument constructor, and a new instance
			// is created for every field filled.
			Object obj = providerClass.newInstance();
			
			// A class that does not implement the provider interface yields no value and is not
			// logged.
			if (!(obj instanceof IAutoFillVariableProvider))
			{
				return null;
			}
		
			IAutoFillVariableProvider provider = (IAutoFillVariableProvider)obj;
			return provider.getValue(title, asset);
		}
		catch (Exception ex)
		{
			logger.error("Unable to generate value", ex);
			return null;
		}
	}
}
