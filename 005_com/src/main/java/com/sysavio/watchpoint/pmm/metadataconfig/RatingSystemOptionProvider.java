/*
 * Builds the rating system option list by reading all ratings and pairing each rating's system
 * with itself as both label and value. It collects the pairs in a set and returns them as a list
 * ordered by the inherited sort.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RatingSystemOptionProvider extends MetadataOptionProvider implements IVariableOptionProvider
{


	@Override
	public List<VariableOption> getOptions()
	{
		List<Rating> list = getReader().getAllRatings(null, false);
		
		// A set, so ratings that share a system give one option, as far as VariableOption equality
		// treats the pairs alike.
		Set<VariableOption> results = new HashSet<VariableOption>();
		for(Rating item : list)
		{
			VariableOption pair = new VariableOption(item.getRatingSystem(), item.getRatingSystem());
			results.add(pair);
		}
		ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
		retVal.addAll(results);
		sort(retVal);
		return retVal;
	}
	
	
}
