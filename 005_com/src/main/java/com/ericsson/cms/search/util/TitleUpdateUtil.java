package com.ericsson.cms.search.util;

import java.util.Map;

public class TitleUpdateUtil 
{
	private TitleUpdateUtil() {}

    /**
     * Adds Key/Value pairs to the Source Map. These will be refreshed on update to ES
     *
     * @param oldSource old source value to be updated
     * @param newFields new properties to update the source
     */
	public static Map<String, Object> updateSource(Map<String, Object> oldSource, Map<String, Object> newFields) throws Exception {
        // Mutates and returns oldSource. Keys already in it are overwritten by newFields, and a
        // null newFields throws NullPointerException.
        if (oldSource == null) {
        	throw new Exception("Source is null");
        }
        
        oldSource.putAll(newFields);
        return oldSource;
    }
}
