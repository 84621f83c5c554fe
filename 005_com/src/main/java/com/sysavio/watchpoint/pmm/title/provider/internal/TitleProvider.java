/*
 * Concrete title provider that forwards each constructor to AbstractTitleProvider and offers no
 * provider instances or URLs: all four of those methods return null. TitleProviderFactory can
 * build it by reflection through its public properties constructors.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderInstance;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderProperties;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;

import java.util.Collection;

public class TitleProvider extends AbstractTitleProvider {

    public TitleProvider(ITitleProviderProperties properties) {
        super(properties);
    }
    /**
     * TitleProviderFactory looks for this (properties, ClassLoader) constructor first and falls
     * back to the properties-only one.
     */
    public TitleProvider(ITitleProviderProperties properties, ClassLoader classLoader) {
        super(properties, classLoader);
    }
    public TitleProvider(String systemID, String name, String specification) {
        super(systemID, name, specification);
    }
    public TitleProvider(String systemID, String name,
                         ITitleSearchStrategy strategy, Collection<String> specifications) {
        super(systemID, name, strategy, specifications);
    }

    /**
     * Callers get null for every key, so they must handle the lack of instance URLs.
     */
    public String getProviderInstanceURL(String key) {
        return null;
    }
    public Collection<ITitleProviderInstance> getProviderInstances() {
        return null;
    }
    public ITitleProviderInstance getProviderInstance(String key) {
        return null;
    }
    public String getTitleDisplayURL(Title title) {
        return null;
    }
}
