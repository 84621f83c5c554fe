/*
 * Mutable bundle of the settings a title provider is built from: system ID, name, supported
 * specifications and search strategy. TitleProviderFactory fills it in before it constructs the
 * provider.
 */
package com.sysavio.watchpoint.pmm.title.provider;

import java.util.Collection;

public interface ITitleProviderProperties {

    public String getSystemID();
    public void setSystemID(String systemID);

    public String getName();
    public void setName(String name);

    public Collection<String> getSupportedSpecifications();
    public void setSupportedSpecifications(Collection<String> specifications);

    public ITitleSearchStrategy getSearchStrategy();
    public void setSearchStrategy(ITitleSearchStrategy strategy);

}
