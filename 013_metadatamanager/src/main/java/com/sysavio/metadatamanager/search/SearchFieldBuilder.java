/*
 * Converts a SearchCriteria's key/value entries into an ExpList of equality predicates on asset
 * fields. Each entry becomes one PredicateRightValue, wrapped in an ExpValue. The predicate takes
 * the key as field, the value in a one-element list, EQUAL as operator and false as its last
 * argument. The two overloads differ only in the path they give each predicate.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFieldBuilder {

    /**
     * queryRoot selects the fixed path /ECMFSpec/Package; otherwise "//" is passed. Items follow
     * the entrySet iteration order, and empty criteria yield an empty list.
     */
    public ExpList getAssetSearchFields(SearchCriteria criteria, boolean queryRoot)
    {
        // go through all fields
        // populate and return all fields for the asset
        ExpList result = new ExpList();
        Iterator<Map.Entry<String, String>> iter = criteria.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // A new list is made for each entry, so no two predicates share a value list.
            List<String> values = new ArrayList<String> ();
            values.add(entry.getValue());
            PredicateRightValue prv;
            if (queryRoot) {
                prv = new PredicateRightValue(entry.getKey(), "/ECMFSpec/Package", FieldType.ASSET,
                        values, LogicalOperator.EQUAL, false);
            }
            else {
                prv = new PredicateRightValue(entry.getKey(), "//", FieldType.ASSET,
                        values, LogicalOperator.EQUAL, false);
            }
            result.addItem(new ExpValue(prv));
        }
        return result;
    }

    /**
     * The path is "/ECMFSpec/" plus AssetPath as given, with no separator check, so "Package"
     * gives the same path as the queryRoot overload.
     */
    public ExpList getAssetSearchFields(SearchCriteria criteria, String AssetPath)
    {
        ExpList result = new ExpList();
        Iterator<Map.Entry<String, String>> iter = criteria.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            List<String> values = new ArrayList<String> ();
            values.add(entry.getValue());
            PredicateRightValue prv = new PredicateRightValue(entry.getKey(), "/ECMFSpec/" + AssetPath, FieldType.ASSET,
                    values, LogicalOperator.EQUAL, false);
            result.addItem(new ExpValue(prv));

        }
        return result;
    }


}
