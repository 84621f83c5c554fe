/*
 * Keeps an in-memory registry of Specification objects, plus one internal specification and two UI
 * specifications (package and series), and notifies registered listeners when a UI specification
 * or its custom fields change. Adding a specification requires a non-null alias and name, both
 * unique among registered ones, and an alias different from the internal specification's.
 * setInternalSpecification, which may succeed only once, in turn rejects an alias already
 * registered. Lookups by name, alias or DOM Document scan the list in insertion order and return
 * the first match or null. stop clears only the registered list and leaves the internal and UI
 * specifications in place.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ValidatorHelper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class manages the process of adding Specifications.
 */
public class SpecificationManager
		implements ISpecificationManager {

    private static final Logger logger = Logger.getLogger(SpecificationManager.class);
    private static final String SERVICE_NAME = "Specification Manager";

    private Specification internalSpecification;
    private UISpecification uiSpec;
    private UISpecification uiSpecSeries;
    /**
     * Kept in insertion order; uniqueness of names and aliases is enforced by addSpecification,
     * not by the collection.
     */
    private final Collection<Specification> specs = new ArrayList<Specification>();

    private ContentClassOptionsCache ccOptionsCache = new ContentClassOptionsCache();
    /**
     * Listeners are called in the order they were added; adding the same listener twice makes it
     * fire twice, and remove drops one occurrence.
     */
    private List<UISpecificationChangeListener> uiSpecChangeListeners = new ArrayList<UISpecificationChangeListener>();

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void start() {
        logger.info("Successfully started the Specification Manager.");
    }

    @Override
    public void stop() {
        specs.clear();
    }

    public void addUISpecificationChangeListener(UISpecificationChangeListener listener) {
        uiSpecChangeListeners.add(listener);
    }

    public void removeUISpecificationChangeListener(UISpecificationChangeListener listener) {
        uiSpecChangeListeners.remove(listener);
    }

    public Collection<Specification> getAllSpecifications() {

        // A new list is returned so callers cannot change the registry, though the Specification
        // objects themselves are shared.
        return new ArrayList<Specification>(specs);
    }

    @Override
    public Specification getSpecificationByName(String name) {
        for (Specification s : specs) {
            // Registered names are never null because addSpecification rejects them, so a null
            // argument simply finds no match.
            if (s.getName().equals(name)) {

                return s;
            }
        }
        return null;
    }

    public Specification getSpecificationByAlias(String alias) {
        for (Specification s : specs) {
            if (s.getAlias().equals(alias)) {

                return s;
            }
        }
        return null;
    }

    @Override
    public void addSpecification(Specification specification) {

        if (specification == null) {
            throw new IllegalArgumentException("The specification cannot be null");
        }

        String alias = specification.getAlias();

        if (alias == null) {
            throw new IllegalArgumentException("The specification alias cannot be null.");
        }

        // The alias is checked before the name, so a specification clashing on both is reported as
        // an alias conflict.
        if (getSpecificationByAlias(alias) != null) {
            throw new RuntimeException("The specification alias[" + alias +
                    "] is not unique, specification with matching alias is already registered.");
        }

        String name = specification.getName();

        if (name == null) {
            throw new IllegalArgumentException("The specification name cannot be null.");
        }

        if (getSpecificationByName(name) != null) {
            throw new RuntimeException("The specification[" + name +
                    "] is not unique, specification with matching name is already registered.");
        }

        // Validates alias of provided specification is not the same as the internal specification.

        if ((internalSpecification != null) && alias.equals(internalSpecification.getAlias())) {
            throw new RuntimeException("The specification[" + alias +
                    "] is set as the internal specification, cannot add specification.");
        }

        // The internal specification is only compared here if it was set first; if it is set
        // later, setInternalSpecification checks the registered aliases instead, so neither order
        // lets both hold the same alias.
        specs.add(specification);
    }

    @Override
    public UISpecification getUISpecification(UISpecification.Type type) {
        // Any type other than SERIES, including null, selects the package UI specification.
        if (UISpecification.Type.SERIES == type) {
            return uiSpecSeries;
        }
        return uiSpec;
    }

    @Override
    public void setUISpecification(UISpecification.Type type, UISpecification uiSpec) {

        // Same mapping as getUISpecification: only SERIES writes the series slot, everything else
        // writes the package slot.
        if (UISpecification.Type.SERIES == type) {
            this.uiSpecSeries = uiSpec;

        } else {
            this.uiSpec = uiSpec;
        }

        // Listeners run after the field is assigned, so they see the new value through
        // getUISpecification; an exception from one listener stops the rest from being notified.
        for (UISpecificationChangeListener listener : uiSpecChangeListeners) {
            listener.afterUpdate(type, uiSpec);
        }
    }

    @Override
    public Specification getInternalSpecification() {
        return internalSpecification;
    }

    @Override
    public void setInternalSpecification(Specification specification) {
        // Nothing here resets the field, not even stop, so a second call always fails.
        if (internalSpecification != null) {
            throw new RuntimeException("The internal specification has already been set.");
        }

        String alias = specification.getAlias();

        if (alias == null) {
            throw new IllegalArgumentException("The specification alias cannot be null.");
        }

        if (getSpecificationByAlias(alias) != null) {
            throw new RuntimeException("A specification with alias[" + alias + "] has already been registered.");
        }

        internalSpecification = specification;
    }

    /**
     * Returns the specification associated to this document. Returns null if
     * the document is not associated to a specification.
     *
     * @param document The document to associate to a specification.
     * @return The specification associated to the provided document
     */
    @Override
    public Specification getSpecificationForDocument(Document document) {
        // The internal specification is not searched; when several specifications claim the
        // document, the earliest registered wins.
        for (Specification specification : specs) {
            if (specification.isSpecificationDocument(document)) {
                return specification;
            }
        }

        return null;
    }

    /**
     * Returns true if the document is the internal specification document
     *
     * @param document The document to compare against the internal
     * specification.
     * @return True if the provided document is the internal specification.
     */
    @Override
    public boolean isInternalSpecificationDocument(Document document) {
        if (internalSpecification == null) {
            return false;
        }
        return internalSpecification.isSpecificationDocument(document);
    }

    /**
     * Returns all fields found in all specifications with all the assigned
     * options.
     *
     * @return All fields found in all specs with the assigned options.
     */
    public Map<String, Map<String, String>> getFieldsWithOptions() {
        OptionsBuilder builder = new OptionsBuilder();
        
        // Either UI specification may still be null at this point; the package options are added
        // first, then series, then the content-class cache.
        builder.addOptions(this.getUISpecification(UISpecification.Type.PACKAGE));
        builder.addOptions(this.getUISpecification(UISpecification.Type.SERIES));

        Map<String, Map<String, String>> ccOptionsMap = ccOptionsCache.getOptions();
        
        builder.addOptions(ccOptionsMap);
        
        return builder.getFields();
    }

    /**
     * apply the map to internal UISpecification
     * @param map
     */
    @Override
    public void updateUISpecifications(Map<String, List<CustomFieldGroup>> map) {
        // Each TitleConf looks up its own path; a path with no entry passes null to
        // updateCustomFields.
        if (uiSpec != null) {
            List<TitleConf> list = uiSpec.getAllTitleConf();
            if (list != null) {
                for (TitleConf tc : list) {
                    tc.updateCustomFields(map.get(tc.getPath()));
                }
            }
        }
        if (uiSpecSeries != null) {
            List<TitleConf> list = uiSpecSeries.getAllTitleConf();
            if (list != null) {
                for (TitleConf tc : list) {
                    // Nodes named SERIES or SEASON keep their own path; other series paths are
                    // mapped onto the package tree, so their custom fields come from the package
                    // entries.
                    if ("SERIES".equalsIgnoreCase(tc.getName()) || "SEASON".equalsIgnoreCase(tc.getName())) {
                        tc.updateCustomFields(map.get(tc.getPath()));
                    } else if (tc.getPath().startsWith("SERIES/SEASON/")) {
                        // For example "SERIES/SEASON/EPISODE" becomes "PACKAGE/EPISODE"; replace
                        // rewrites every occurrence of the text, not just the prefix.
                        String path = tc.getPath().replace("SERIES/SEASON", "PACKAGE");
                        tc.updateCustomFields(map.get(path));
                    } else {
                        // For example "SERIES/ITEM" becomes "PACKAGE/ITEM".
                        String path = tc.getPath().replace("SERIES", "PACKAGE");
                        tc.updateCustomFields(map.get(path));
                    }
                }
            }
        }
        // Listeners are notified once with the full map, even when neither UI specification has
        // been set.
        for (UISpecificationChangeListener listener : uiSpecChangeListeners) {
            listener.afterCustomFieldUpdate(map);
        }
    }

	/**
	 * The spec handlers that titles are validated against.
	 */
	public Collection<ISpecHandler> getAllSpecificationForValidate() {
		// Delegates to the ValidatorHelper singleton and does not consult the specifications
		// registered in this manager.
		return ValidatorHelper.getInstance().getSpecificationHandlersForValidation();
	}
}

