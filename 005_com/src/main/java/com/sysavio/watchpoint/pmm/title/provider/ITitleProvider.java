/*
 * Contract for a title source identified by a system ID. It declares the specifications it
 * supports, exposes the search strategy that runs its queries, and may offer named provider
 * instances and display URLs for titles.
 */
package com.sysavio.watchpoint.pmm.title.provider;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;

public interface ITitleProvider {

    public String getSystemID();

    public String getName();

    public Collection<String> getSupportedSpecifications();
    public boolean supportsSpecification(String specification);

    public ITitleSearchStrategy getSearchStrategy();

    public Collection<ITitleProviderInstance> getProviderInstances();

    public ITitleProviderInstance getProviderInstance(String key);
    public String getProviderInstanceURL(String key);

    public String getTitleDisplayURL(Title title);

}
