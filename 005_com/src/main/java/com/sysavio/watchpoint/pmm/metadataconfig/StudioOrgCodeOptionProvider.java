/*
 * Builds studio organization options from each studio's organization code, falling back to the
 * organization name when the code is blank. The chosen text is both label and value, and the pairs
 * return as a sorted list.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StudioOrgCodeOptionProvider extends MetadataOptionProvider implements IVariableOptionProvider
{

	@Override
	public List<VariableOption> getOptions()
	{

		List<Studio> list = getReader().getAllStudios(null,false);
		
		Set<VariableOption> results = new HashSet<VariableOption>();
		for(Studio item : list)
		{
			// Example: a studio with code C gives the pair (C, C), while one with a blank code and
			// name N gives (N, N), so codes and names share one list.
			VariableOption pair = new VariableOption(isBlank(item.getOrganizationCode())? item.getOrganizationName() :item.getOrganizationCode(), 
					isBlank(item.getOrganizationCode())? item.getOrganizationName() : item.getOrganizationCode());
			results.add(pair);
		}
		ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
		retVal.addAll(results);
		sort(retVal);
		return retVal;
	}
	
}
