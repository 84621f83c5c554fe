/*
 * A leaf Variable describing one metadata field: its data type, flags for required, file path,
 * key, search field, external search field and XML attribute, and, for search fields, a data
 * provider name and a map of constant values. The setters are package-private, so only classes in
 * this package fill it in.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.HashMap;
import java.util.Map;

public class SimpleVariable extends Variable {

    private String dataType;
    private boolean isRequired;
    private boolean isFilePath;
    private boolean isKey;
    private boolean isSearchField;
    private boolean isExternalSearchField;
    private String searchFieldDataProvider;
    /**
     * Backs getSearchFieldValues and setSearchFieldValues; stays null until a map is set or a
     * first value is added.
     */
    private Map<String,String> searchFieldConstants;
    private boolean attribute;
    
    public SimpleVariable (TitleConf title) {
        super(title);
    }
    
    public String getDataType () {
        return dataType;
    }

    void setDataType (String dataType) {
        this.dataType = dataType;
    }

    public boolean isRequired () {
        return isRequired;
    }

    void setRequired (boolean isRequired) {
        this.isRequired = isRequired;
    }

    public boolean isFilePath () {
        return isFilePath;
    }

    void setFilePath (boolean isFilePath) {
        this.isFilePath = isFilePath;
    }

    public boolean isKey () {
        return isKey;
    }

    void setKey (boolean isKey) {
        this.isKey = isKey;
    }

    public boolean isSearchField () {
        return isSearchField;
    }

    void setSearchField (boolean isSearchField) {
        this.isSearchField = isSearchField;
    }

    public boolean isExternalSearchField() {
        return this.isExternalSearchField;
    }
    
    void setExternalSearchField(boolean isExternalSearchField) {
        this.isExternalSearchField = isExternalSearchField;
    }
    
    public String getSearchFieldDataProvider () {
        return searchFieldDataProvider;
    }

    void setSearchFieldDataProvider (String searchFieldDataProvider) {
        this.searchFieldDataProvider = searchFieldDataProvider;
    }

    /**
     * Returns the stored map itself, or null, so changes made by the caller reach this variable.
     */
    public Map<String, String> getSearchFieldValues () {
        return searchFieldConstants;
    }

    void setSearchFieldValues (Map<String, String> searchFieldConstants) {
        this.searchFieldConstants = searchFieldConstants;
    }
    
    /**
     * Creates a HashMap on first use; adding a name already present replaces its earlier value.
     */
    void addSearchFieldValue (String name, String value) {
        if (searchFieldConstants == null) {
            searchFieldConstants = new HashMap<String, String>();
        }
        searchFieldConstants.put(name, value);
    }
    
    public boolean isAttribute() {
		return attribute;
	}

	void setAttribute(boolean attribute) {
		this.attribute = attribute;
	}

	/**
	 * Only the data type and the required flag are added to the base description; the other flags
	 * are left out.
	 */
	@Override
    public String toString () {
        String desc = super.toString();
        String delimiter = " | ";
        
        desc += delimiter + "Data Type: " + dataType + 
                delimiter + "Is Required: " + isRequired;
        
        return desc;
    }

}
