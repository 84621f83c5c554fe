/*
 * Keeps title providers in a HashMap keyed by system ID. Adding a provider whose ID is already
 * present replaces the earlier one, and removal works by ID. A title location is mapped to a
 * provider by taking the text before its first hyphen as the system ID. start does nothing and
 * stop empties the map.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TitleProviderRegistry implements ITitleProviderRegistry {

    private Map<String, ITitleProvider> registry;

    /**
     * System ID looked up by getDefaultProvider, which returns null when no provider is registered
     * under it.
     */
    private static final String SYSTEM_ID = "01";

    public TitleProviderRegistry() {
        registry = new HashMap<String, ITitleProvider>();
    }

    public void addProvider(ITitleProvider provider) {
        registry.put(provider.getSystemID(), provider);
    }

    public ITitleProvider getDefaultProvider() {
        return registry.get(SYSTEM_ID);
    }

    public ITitleProvider getProvider(String systemID) {
        return registry.get(systemID);
    }

    /**
     * Example: "ABC-123" has its hyphen at index 3, giving system ID "ABC". A null location, or
     * one without a hyphen, falls back to the empty ID and returns null unless some provider was
     * registered under an empty ID.
     */
    public ITitleProvider getProviderForTitle(String titleExternalLocation) {
        String systemId = "";

        if(titleExternalLocation != null) {
            int index = titleExternalLocation.indexOf("-");
            if(index != -1) {
                systemId = titleExternalLocation.substring(0,index);
            }
        }

        return getProvider(systemId);
    }

    /**
     * Returns the map's live values view, so later additions and removals show through it.
     */
    public Collection<ITitleProvider> getProviders() {
        return registry.values();
    }

    /**
     * Builds a new HashSet on each call, so the result has no defined order and changing it does
     * not affect the registry.
     */
    public Collection<ITitleProvider> getProviders(String specification) {
        Collection<ITitleProvider> providers = new HashSet<ITitleProvider>();
        for (ITitleProvider provider : registry.values()) {
            if (provider.supportsSpecification(specification)) {
                providers.add(provider);   
            }
        }
        return providers;
    }

    /**
     * Removes whatever is stored under this provider's system ID, even if a different provider
     * object was registered there.
     */
    public void removeProvider(ITitleProvider provider) {
        registry.remove(provider.getSystemID());
    }

    public String getServiceName() {
        return "Title Provider Registry";
    }

    public void start() {
        //nothing to do
    }

    public void stop() {
        registry.clear();
    }

}
