/*
 * Name and value of a job menu option, where the value is a title name and a property joined by a
 * dot; the getters split the value at its first dot and classify the property.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class MenuOption {
    
    private static final char NAME_AND_PROPERTY_DELIMITER = '.';
    private static final String PROP_ASSET_LOCATION = "assetLocation";
    private static final String PROP_METADATA_LOCATION = "metadataLocation";
    private static final String PROP_METADATA = "metadata_";
    
    private String name;
    private String value;
    
    public MenuOption () {
        
    }
    
    public MenuOption (String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName () {
        return name;
    }

    void setName (String name) {
        this.name = name;
    }

    public String getValue () {
        return value;
    }

    void setValue (String value) {
        this.value = value;
    }
    
    /**
     * For value "Movie.metadata_rating" this returns "Movie"; a value with no dot makes indexOf
     * return -1 and substring throw StringIndexOutOfBoundsException.
     */
    public String getTitleName () {
    	return value.substring(0, value.indexOf(NAME_AND_PROPERTY_DELIMITER));
    }
    
    /**
     * With no dot, -1 + 1 = 0 and the whole value is returned.
     */
    public String getProperty () {
        return value.substring(value.indexOf(NAME_AND_PROPERTY_DELIMITER)+1);
    }
    
    public boolean isAssetLocation () {
        return getProperty().equals(PROP_ASSET_LOCATION);
    }
    
    public boolean isMetatadataLocation () {
        return getProperty().equals(PROP_METADATA_LOCATION);
    }
    
    public boolean isMetadata () {
        return getProperty().startsWith(PROP_METADATA);
    }
    
    /**
     * Returns the property after the metadata_ prefix, "rating" in the example above, or null when
     * the property lacks that prefix.
     */
    public String getMetadataProperty () {
        String property = null;
        if (isMetadata()) {
            property = getProperty().substring(PROP_METADATA.length());
        }
        return property;
    }
    
    @Override
    public String toString () {
        return "Name: " + name + " | Value: " + value;
    }
}
