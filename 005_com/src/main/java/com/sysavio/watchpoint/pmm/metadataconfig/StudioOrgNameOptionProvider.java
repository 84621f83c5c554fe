/*
 * Builds the option list of studio organization names, each studio giving a pair whose label and
 * value are both its organization name. The pairs gather in a set and return as a list ordered by
 * the inherited sort.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StudioOrgNameOptionProvider extends MetadataOptionProvider implements IVariableOptionProvider
{

	@Override
	public List<VariableOption> getOptions()
	{
		List<Studio> list = getReader().getAllStudios(null, false);
		
		// Studios of one organization collapse to a single option here.
		Set<VariableOption> results = new HashSet<VariableOption>();
		for(Studio item : list)
		{
			VariableOption pair = new VariableOption(item.getOrganizationName(), item.getOrganizationName());
			results.add(pair);
		}
		ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
		retVal.addAll(results);
		sort(retVal);
		return retVal;
	}
	
}
