/*
 * One configured instance of a title provider, made up of a key, a display name and a map of
 * string properties.
 */
package com.sysavio.watchpoint.pmm.title.provider;

import java.util.Map;

public interface ITitleProviderInstance {

    public String getKey();
    public void setKey(String key);

    public String getName();
    public void setName(String name);

    public Map<String, String> getProperties();
    public void setProperties(Map<String, String> props);
}
