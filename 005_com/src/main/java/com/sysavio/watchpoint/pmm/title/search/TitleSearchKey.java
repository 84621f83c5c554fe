package com.sysavio.watchpoint.pmm.title.search;

/**
 * Contains keys used in title search criteria.
 * 
 *
 */
public enum TitleSearchKey {

	/**
	 * Keys are accessed via toString, and several constants share the same string, such as "name".
	 */
	TITLE_PROVIDER_ID("_titleProviderID"),
	/**
	 * Holds a provider ID value rather than a property name; internal searches filter on it.
	 */
	DEFAULT_SYSTEM_ID("01"),
	DEFAULT_PROVIDER("Default"), 

	/* This is the name of the property on the AssetMetadata object that contains the metadata name (ie. "Keyword") */
	METADATA_NAME("name"),
	
	/* This is the name of the property on the AssetMetadata object that contains the metadata value (ie. "MyKeyword") */
	METADATA_VALUE("value"),

	/* This is the name of the property for title. */
    TITLE_NAME("name"),

    /* This is the name of the property for title. */
    TITLE_PARENT("parent"),

    /* This is the name of the property for title. */
    TITLE_ROOT("rootTitle"),

    /* This is the name of the property for title. */
    TITLE_SPEC("specification"),
    
    /* This is the name of the property for title. */
    METADATA_TITLE("title"),
    
    /* This is the name of the property for titlelisttypeid. */
    LIST_TYPE("titlelisttypeid"),

	/* This is the name of the property on the Title object that contains a collection of title metadata. */
    METADATA("metadata"),
    
    /* This is the name of the property on the Title object that contains a collection of title metadata. */
    COMPLETE_METADATA("completeMetadata"),
    
    /* This is the name of the property for title lists. */
    TITLE_LISTS("titlelists"),
    
    /* This is the name of the property for progress items. */
    PROGRESS_ITEMS("progressItems"),
    
    /* This is the name of the property for external location. */
    TITLE_EXTERNAL_LOCATION("externalLocation"),
    
    /* This is the name of the property for title search type. */
    TITLE_SEARCH_TYPE("titleSearchType"),
    
    /* This is the name of the property for title active flag. */
    TITLE_ACTIVE("isActive");

	/**
	 * Set once in the constructor; toString exposes it as the property or value used in criteria.
	 */
	private String key;
	
	private TitleSearchKey(String key)
	{
		this.key = key;
	}
	
	public String toString()
	{
		return key;
	}
}
