package com.sysavio.cms.title.search.entities;

import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.List;

/**
 * A condition on a metadata field of an asset of the title; the section name is the asset type,
 * for example Package/Title.
 */
public class AssetSearchField extends SearchField {

    public AssetSearchField() {
    }

    public AssetSearchField(String name, List<String> values, SearchType searchType, LogicalOperator operator,
            ParamType paramType, boolean ignoreCase, String sectionName, boolean conjunction) {
        setName(name);
        setValues(values);
        setSearchType(searchType);
        setOperator(operator);
        setParamType(paramType);
        setIgnoreCase(ignoreCase);
        setSectionName(sectionName);
        setConjunction(conjunction);
    }
}
