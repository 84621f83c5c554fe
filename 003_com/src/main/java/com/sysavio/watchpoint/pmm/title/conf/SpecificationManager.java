/*
 * Registers metadata Specifications, holds a single internal specification plus the package and
 * series UI specifications, and notifies listeners of UI changes. addSpecification and
 * setInternalSpecification keep aliases unique across the registered list and the internal
 * specification. addSpecification also keeps names unique within the list. Lookups scan the list
 * in order and return the first match or null. getFieldsWithOptions merges options from both UI
 * specifications and the content class cache. updateUISpecifications pushes custom field groups
 * into the UI specifications, mapping series paths onto package paths.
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

public class SpecificationManager implements ISpecificationManager {

    private static final Logger logger = Logger.getLogger(SpecificationManager.class);
    private static final String SERVICE_NAME = "Specification Manager";
    private final Collection<Specification> specs = new ArrayList<Specification>();
    private Specification internalSpecification;
    private UISpecification uiSpec;
    private UISpecification uiSpecSeries;
    private ContentClassOptionsCache ccOptionsCache = new ContentClassOptionsCache();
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
        // Only the registered list is cleared. The internal specification, the UI specifications
        // and the listeners are kept.
        specs.clear();
    }
    
    public void addUISpecificationChangeListener(UISpecificationChangeListener listener) {
        uiSpecChangeListeners.add(listener);
    }
    
    public void removeUISpecificationChangeListener(UISpecificationChangeListener listener) {
        uiSpecChangeListeners.remove(listener);
    }

	public Collection<Specification> getAllSpecifications() {
        // Returns a copy, so callers cannot add to or remove from the registry through the result.
        return new ArrayList<Specification>(specs);
    }

    @Override
    public Specification getSpecificationByName(String name) {
        for(Specification s : specs) {
            if(s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }
    
    public Specification getSpecificationByAlias(String alias) {
        for(Specification s : specs) {
            if(s.getAlias().equals(alias)) {
                return s;
            }
        }
        return null;
    }
    
    @Override
    public void addSpecification(Specification specification) {
        // The checks run in order: alias null, alias taken, name null, name taken, alias equal to
        // the internal one. If any check fails, nothing is stored.
        if(specification == null) {
            throw new IllegalArgumentException("The specification cannot be null");
        }
        String alias = specification.getAlias();
        if(alias == null) {
            throw new IllegalArgumentException("The specification alias cannot be null.");
        }
        if(getSpecificationByAlias(alias) != null) {
            throw new RuntimeException(new StringBuilder("The specification alias[")
                .append(alias)
                .append("] is not unique, specification with matching alias is already registered.")
                .toString());
        }
        String name = specification.getName();
        if(name == null) {
            throw new IllegalArgumentException("The specification name cannot be null.");
        }
        if(getSpecificationByName(name) != null) {
            throw new RuntimeException(new StringBuilder("The specification[")
                .append(name)
                .append("] is not unique, specification with matching name is already registered.")
                .toString());
        }
        // Together with the alias check in setInternalSpecification, this keeps the internal alias
        // distinct from every registered alias in both directions.
        if(internalSpecification != null && alias.equals(internalSpecification.getAlias())) {
            throw new RuntimeException(new StringBuilder("The specification[")
                .append(alias)
                .append("] is set as the internal specification, cannot add specification.").toString());
        }
        specs.add(specification);
    }
    
    @Override
    public UISpecification getUISpecification(UISpecification.Type type) {

        // Any type other than SERIES, including PACKAGE, selects the package specification.
        if(UISpecification.Type.SERIES == type) {
            return uiSpecSeries;
        }
        return uiSpec;
    }

    @Override
    public void setUISpecification(UISpecification.Type type, UISpecification uiSpec) {
        if (UISpecification.Type.SERIES == type) {
            this.uiSpecSeries = uiSpec;
        } else {
            this.uiSpec = uiSpec;
        }
        // Listeners run synchronously in registration order after the field is set. A null
        // specification is stored and announced too.
        for(UISpecificationChangeListener listener : uiSpecChangeListeners) {
            listener.afterUpdate(type, uiSpec);            
        }
    }

    @Override
    public Specification getInternalSpecification() {
        return internalSpecification;
    }

    @Override
    public void setInternalSpecification(Specification specification) {
        // The internal specification can be set only once, and stop does not reset it.
        if(internalSpecification != null) {
            throw new RuntimeException("The internal specification has already been set.");
        }
        String alias = specification.getAlias();
        if(alias == null) {
            throw new IllegalArgumentException("The specification alias cannot be null.");
        }
        if(getSpecificationByAlias(alias) != null) {
            throw new RuntimeException(new StringBuilder("A specification with alias[")
                .append(alias)
                .append("] has already been registered.")
                .toString());
        }
        internalSpecification = specification;
    }

    @Override
    public Specification getSpecificationForDocument(Document document) {
        // The internal specification is not consulted here; isInternalSpecificationDocument covers
        // it.
        for(Specification specification : specs) {
            if(specification.isSpecificationDocument(document) == true) {
                return specification;
            }
        }
        return null;
    }

    @Override
    public boolean isInternalSpecificationDocument(Document document) {
        if(internalSpecification == null) {
            return false;
        }
        return internalSpecification.isSpecificationDocument(document);
    }
    
    /**
     * Get all fields that contain options from the spec and the content class
     * configuration and add them to a map of maps, primary key is XPath value.
     * <XPath, MapOfOptions>
     *
     * @return Map of XPath option key/value pairs
     */
    public Map<String, Map<String, String>> getFieldsWithOptions(){
        // A fresh builder is used on every call. Package options go in first, then series options.
        // Content class options are then added only for XPaths already present, and only for
        // option values not already there.
        OptionsBuilder builder = new OptionsBuilder();

        builder.addOptions(getUISpecification(UISpecification.Type.PACKAGE));
        builder.addOptions(getUISpecification(UISpecification.Type.SERIES));

        //get the options the content class service knows about whether configured or detected.
        Map<String, Map<String, String>> ccOptionsMap = ccOptionsCache.getOptions();

        //add all the cc options to the builders options. (will make sure that the new value is not overwritten)
        builder.addOptions(ccOptionsMap);

        return builder.getFields();
    }

    @Override
    public void updateUISpecifications(
            Map<String, List<CustomFieldGroup>> customfields) {
        List<TitleConf> list;
        // customfields must be non-null. A path with no entry passes null to updateCustomFields.
        if(uiSpec != null) {
            list = uiSpec.getAllTitleConf();
            if(list != null) {
                for (TitleConf tc : list) {
                    tc.updateCustomFields(customfields.get(tc.getPath()));
                }
            }
        }
        if(uiSpecSeries != null) {
            list = uiSpecSeries.getAllTitleConf();
            if(list != null) {
                for (TitleConf tc : list) {
                    // Titles named SERIES or SEASON use their own path. Other series paths are
                    // rewritten to package paths. For example, "SERIES/SEASON/EPISODE" becomes
                    // "PACKAGE/EPISODE" and "SERIES/X" becomes "PACKAGE/X". replace rewrites every
                    // occurrence, not just the prefix.
                    if("SERIES".equalsIgnoreCase(tc.getName()) || "SEASON".equalsIgnoreCase(tc.getName())) {
                        tc.updateCustomFields(customfields.get(tc.getPath()));
                    }
                    else
                        if(tc.getPath().startsWith("SERIES/SEASON/")) {
                            String path = tc.getPath().replace("SERIES/SEASON", "PACKAGE");
                            tc.updateCustomFields(customfields.get(path));
                        }
                    else {
                        String path = tc.getPath().replace("SERIES", "PACKAGE");
                        tc.updateCustomFields(customfields.get(path));
                    }
                }
            }
        }
        // Listeners are told once, after both specifications are updated, even when both are null.
        for(UISpecificationChangeListener listener : uiSpecChangeListeners) {
            listener.afterCustomFieldUpdate(customfields);
        }
    }

	public Collection<ISpecHandler> getAllSpecificationForValidate() {
		
		// Delegates to the ValidatorHelper singleton, independently of the specifications
		// registered here.
		ValidatorHelper helper = ValidatorHelper.getInstance();
		return helper.getSpecificationHandlersForValidation();
	}
}
