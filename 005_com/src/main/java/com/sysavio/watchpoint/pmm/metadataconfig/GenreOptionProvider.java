/*
 * Turns every genre row from the metadata reader into an option whose label and value are the
 * genre name. Equal duplicates are removed through a set, and the options are returned sorted.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GenreOptionProvider extends MetadataOptionProvider implements
    IVariableOptionProvider {

    @Override
    public List<VariableOption> getOptions() {

        // A null sort column with false gives ascending order by genre, though that order is lost
        // once the options pass through the HashSet.
        List<Genre> list = getReader().getAllGenre(null, false);

        Set<VariableOption> results = new HashSet<VariableOption>();

        for (Genre item : list) {
            VariableOption pair = new VariableOption(item.getGenre(), item.getGenre());
            results.add(pair);
        }

        ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
        retVal.addAll(results);

        sort(retVal);

        return retVal;
    }
}
