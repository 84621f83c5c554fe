/*
 * Turns a Specification's nested title tree into a FlatSpec keyed by slash-joined title paths.
 * Each entry is a FlatAsset that maps variable XPaths under /Fields to their variable objects.
 * build creates a fresh FlatSpec and walks the titles depth-first from the root, adding a parent's
 * asset before its children's. processTitle then walks each title's metadata variables
 * recursively.
 */
package com.sysavio.content.contentclass.spec;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import org.apache.log4j.Logger;

/**
 * Builds a FlatSpec given a specification.
 */
public class FlatSpecBuilder 
{
	private static Logger logger = Logger.getLogger(FlatSpecBuilder.class);
	private Specification spec;
	private FlatSpec flatSpec;
	
	public FlatSpecBuilder(Specification spec)
	{
		this.spec = spec;
	}
	
	public FlatSpec build()
	{
		flatSpec = new FlatSpec();
		
		walkTitleTree(spec.getTitle(), null);
		
		return flatSpec;
	}
	
	private void walkTitleTree(TitleType title, String parentPathName)
	{
		// get the fully qualified path for the title
		String name = title.getName();
		// Example: root "A" with child "B" yields paths "A" and "A/B"; a repeated path replaces
		// the earlier asset in the map.
		String pathName = (parentPathName == null ? name : parentPathName + "/" + name); 
			
		// process title
		processTitle(title, pathName);
 
		// recurse to any child titles
		if (title.getChildTitles() == null)
			return;
		
		for (TitleType child : title.getChildTitles().getTitle())
		{
			walkTitleTree(child, pathName);
		}
	}
	
	private void processTitle(TitleType title, String pathName)
	{
		FlatAsset asset = new FlatAsset(title);
		flatSpec.addAsset(pathName, asset);
		
		for (VariableType variable : title.getMetadata().getVariable())
		{
			processVariable(variable, "/Fields", asset);
		}
	}
	
	private void processVariable(VariableType variable, String parentXPath, FlatAsset asset)
	{
		String name = variable.getName();
		// Variables that are neither simple nor complex add nothing.
		if (variable instanceof SimpleVariableType)
		{
			SimpleVariableType simpleVariable = (SimpleVariableType) variable;
			// Example: attribute "id" under /Fields/Info gives /Fields/Info/@id, and an element
			// gives /Fields/Info/id.
			String xpath = (simpleVariable.isAttribute() ? parentXPath + "/@" + name : parentXPath + "/" + name);
			
			asset.addVariable(xpath, simpleVariable);
		}
		else if (variable instanceof ComplexVariableType)
		{
			ComplexVariableType complexVariable = (ComplexVariableType) variable;
			String xpath = parentXPath + "/" + name;
			
			// The complex variable gets its own entry before its children, whose paths then extend
			// its xpath.
			asset.addVariable(xpath, complexVariable);
			
			for(VariableType child : complexVariable.getVariable())
			{
				processVariable(child, xpath, asset);
			}
		}
	}
}
