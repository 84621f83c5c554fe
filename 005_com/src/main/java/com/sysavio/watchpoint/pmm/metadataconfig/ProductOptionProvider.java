/*
 * Lists every product code as an option whose label and value are both the code. Equal options are
 * merged through a set, and the list is sorted before it is returned.
 */
package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.entities.metadataconfig.Product;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductOptionProvider extends MetadataOptionProvider implements
    IVariableOptionProvider {

    @Override
    public List<VariableOption> getOptions() {

        // A null sort column and false give the reader's default, ascending by product code;
        // descriptions are not used in the options.
        List<Product> list = getReader().getAllProducts(null, false);

        Set<VariableOption> results = new HashSet<VariableOption>();

        for (Product item : list) {
            VariableOption pair =
                    new VariableOption(item.getProductCode(), item.getProductCode());
            results.add(pair);
        }

        ArrayList<VariableOption> retVal = new ArrayList<VariableOption>();
        retVal.addAll(results);

        sort(retVal);

        return retVal;
    }
}
