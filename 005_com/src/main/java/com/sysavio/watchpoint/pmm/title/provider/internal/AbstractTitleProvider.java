/*
 * Base for title providers that holds the system ID, name, specification set and search strategy,
 * and implements the read-only parts of ITitleProvider. Subclasses supply the instance and URL
 * methods. Whenever a strategy is assigned through setSearchStrategy it is pointed back at this
 * provider, so the two reference each other.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderProperties;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;

import java.util.Collection;
import java.util.HashSet;

public abstract class AbstractTitleProvider implements ITitleProvider {

    protected String systemId;
    protected String name;
    protected ITitleSearchStrategy strategy;
    protected Collection<String> specifications;

    /**
     * Only stored here, and null when the properties-only constructor is used.
     */
    protected ClassLoader classLoader;

    protected AbstractTitleProvider(ITitleProviderProperties properties) {
        this(properties, null);
    }

    protected AbstractTitleProvider(ITitleProviderProperties properties, ClassLoader classLoader) {
        this.systemId = properties.getSystemID();
        this.name = properties.getName();
        // Going through setSearchStrategy gives the strategy its back-reference to this provider
        // before construction finishes.
        setSearchStrategy(properties.getSearchStrategy());
        // The specifications are copied into a new HashSet, so duplicates collapse and later
        // changes to the properties' collection do not reach this provider. A null collection
        // leaves the set empty.
        specifications = new HashSet<String>();
        if (properties.getSupportedSpecifications() != null) {
            specifications.addAll(properties.getSupportedSpecifications());    
        }
        this.classLoader = classLoader;
    }

    /**
     * This constructor sets no strategy, so getSearchStrategy returns null unless a subclass
     * assigns one.
     */
    protected AbstractTitleProvider(String systemID, String name, String specification) {
        this.systemId = systemID;
        this.name = name;
        this.specifications = new HashSet<String>();
        specifications.add(specification);
    }

    protected AbstractTitleProvider(String systemID, String name,
                                    ITitleSearchStrategy strategy, Collection<String> specifications) {
        this.systemId = systemID;
        this.name = name;
        setSearchStrategy(strategy);
        // The given collection is kept by reference rather than copied, so changes the caller
        // makes to it stay visible here.
        this.specifications = specifications;
    }

    public String getName() {
        return name;
    }

    public ITitleSearchStrategy getSearchStrategy() {
        return strategy;
    }

    protected void setSearchStrategy(ITitleSearchStrategy strategy) {
        this.strategy = strategy;
        if (strategy != null) {
            strategy.setTitleProvider(this);    
        }
    }

    public Collection<String> getSupportedSpecifications() {
        return specifications;
    }

    public String getSystemID() {
        return systemId;
    }

    /**
     * Delegates to the stored collection's contains; for the HashSet built by the other
     * constructors the match is by equals.
     */
    public boolean supportsSpecification(String specification) {
        return specifications.contains(specification);
    }

    /**
     * Example: system ID "A" and name "Catalog" give "[A] Catalog".
     */
    public String toString() {
        return "[" + systemId + "] " + name;   
    }
}
