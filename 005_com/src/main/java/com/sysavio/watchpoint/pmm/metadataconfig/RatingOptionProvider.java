/*
 * Builds the choice list for a rating variable from every rating row, with the rating string as
 * both label and value. Equal options are merged and the result is sorted.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.Rating;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RatingOptionProvider extends MetadataOptionProvider implements
    IVariableOptionProvider {

    @Override
    public List<VariableOption> getOptions() {

        List<Rating> list = getReader().getAllRatings(null, false);

        Set<VariableOption> results = new HashSet<VariableOption>();

        for (Rating item : list) {
            // The rating system is dropped, so a rating defined in several systems gives identical
            // label and value pairs, which the set keeps once if VariableOption treats them as
            // equal.
            VariableOption pair = new VariableOption(item.getRating(), item.getRating());
            results.add(pair);
        }

        ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
        retVal.addAll(results);

        sort(retVal);

        return retVal;
    }
}
