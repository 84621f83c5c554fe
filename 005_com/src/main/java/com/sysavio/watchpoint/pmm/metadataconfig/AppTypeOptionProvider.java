/*
 * Builds the choice list for an app type variable. Each app type row becomes an option whose label
 * and value are both its appType string, and equal options are merged before sorting.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppTypeOptionProvider extends MetadataOptionProvider implements
    IVariableOptionProvider {

    @Override
    public List<VariableOption> getOptions() {

        // A null sort column and false select the reader's default order, ascending by appType.
        List<AppType> list = getReader().getAllAppTypes(null, false);

        // The HashSet drops the query's order, which is why the inherited sort runs before
        // returning.
        Set<VariableOption> results = new HashSet<VariableOption>();

        for (AppType item : list) {
            VariableOption pair = new VariableOption(item.getAppType(), item.getAppType());
            results.add(pair);
        }

        ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
        retVal.addAll(results);

        sort(retVal);

        return retVal;
    }
}
