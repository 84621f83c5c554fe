package com.ericsson.cms.search.util;

/**
 * Holds a field key and value for an update, and whether the value should be quoted.
 */
public class UpdateFieldInfo {

    public String key;
    public String value;
    public boolean quote;

    /**
     * Stores the arguments as given, with no null or empty checks.
     */
    public UpdateFieldInfo(final String key, final String value, final boolean quote) {
        super();
        this.key = key;
        this.value = value;
        this.quote = quote;
    }
}
