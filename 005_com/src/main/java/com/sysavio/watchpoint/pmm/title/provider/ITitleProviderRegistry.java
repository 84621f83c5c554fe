/*
 * Service that holds title providers keyed by system ID. Callers can look one up by ID, by
 * supported specification, by a title's external location, or take the default provider.
 */
package com.sysavio.watchpoint.pmm.title.provider;

import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

public interface ITitleProviderRegistry extends Service {

    public void addProvider(ITitleProvider provider);

    public void removeProvider(ITitleProvider provider);

    public Collection<ITitleProvider> getProviders();

    public Collection<ITitleProvider> getProviders(String specification);

    public ITitleProvider getProvider(String systemID);

    public ITitleProvider getProviderForTitle(String titleExternalLocation);

    public ITitleProvider getDefaultProvider();
}
