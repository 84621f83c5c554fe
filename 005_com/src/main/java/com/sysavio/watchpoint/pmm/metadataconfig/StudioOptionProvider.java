/*
 * Builds the studio option list from every studio read, using each display name as both label and
 * value. The pairs gather in a set and return as a list ordered by the inherited sort.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StudioOptionProvider extends MetadataOptionProvider implements IVariableOptionProvider
{


	@Override
	public List<VariableOption> getOptions()
	{
		List<Studio> list = getReader().getAllStudios(null,false);
		
		// Collapses studios with equal display names into one option, as far as VariableOption
		// equality allows.
		Set<VariableOption> results = new HashSet<VariableOption>();
		for(Studio item : list)
		{
			VariableOption pair = new VariableOption(item.getDisplayName(), item.getDisplayName());
			results.add(pair);
		}
		ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
		retVal.addAll(results);
		sort(retVal);
		return retVal;
	}
	
}
