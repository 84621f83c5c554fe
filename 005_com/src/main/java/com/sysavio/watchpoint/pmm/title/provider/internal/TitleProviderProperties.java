/*
 * Plain holder for ITitleProviderProperties with one field per setting; it does no validation or
 * copying, so getters return exactly what was set.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderProperties;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;

import java.util.Collection;

public class TitleProviderProperties implements ITitleProviderProperties {
    private String systemId;
    private String name;
    /**
     * Kept by reference; AbstractTitleProvider copies it into its own set when it is built from
     * these properties.
     */
    private Collection<String> specifications;
    /**
     * The strategy only travels here to the provider constructor, which then sets the strategy's
     * back-reference.
     */
    private ITitleSearchStrategy searchStrategy;

    public String getSystemID() {
        return systemId;
    }
    public void setSystemID(String systemID) {
        this.systemId = systemID;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public ITitleSearchStrategy getSearchStrategy() {
        return searchStrategy;
    }
    public void setSearchStrategy(ITitleSearchStrategy strategy) {
        this.searchStrategy = strategy;
    }

    public Collection<String> getSupportedSpecifications() {
        return specifications;
    }
    public void setSupportedSpecifications(Collection<String> specifications) {
        this.specifications = specifications;
    }

    
}
