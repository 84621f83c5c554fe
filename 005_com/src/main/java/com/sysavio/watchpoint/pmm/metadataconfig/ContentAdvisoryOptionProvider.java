/*
 * Builds the choice list for a content advisory variable from every content advisory row. The
 * advisory string is both label and value, equal options are merged, and the result is sorted.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.ContentAdvisory;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentAdvisoryOptionProvider extends MetadataOptionProvider implements
    IVariableOptionProvider {

    @Override
    public List<VariableOption> getOptions() {

        List<ContentAdvisory> list = getReader().getAllContentAdvisories(null, false);

        // A HashSet keeps one copy of equal options but iterates in no fixed order, which is why
        // the list is sorted before it is returned.
        Set<VariableOption> results = new HashSet<VariableOption>();

        for (ContentAdvisory item : list) {
            VariableOption pair =
                    new VariableOption(item.getContentAdvisory(), item.getContentAdvisory());
            results.add(pair);
        }

        ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
        retVal.addAll(results);

        sort(retVal);

        return retVal;
    }
}
