/*
 * Turns each registered ISpecHandler into a Specification and returns the ones that survive name
 * de-duplication. buildSpecifications walks the handler map's values and wraps each handler in a
 * Specification. A handler whose build throws is logged and skipped. removeDuplicates then drops
 * every specification whose name occurs more than once. The PluginManager argument is accepted but
 * never stored.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;

/**
 * Used for building Specifications.
 *
 */
public class SpecificationBuilder {

    private static final Logger logger = Logger
            .getLogger(SpecificationBuilder.class);

    private Map<String, ISpecHandler> spechandlers;

    @SuppressWarnings("unused")
    private SpecificationBuilder(PluginManager pluginManager, Map<String, ISpecHandler> spechandlers) {
        this.spechandlers = spechandlers;
    }

    public static SpecificationBuilder createInstance(
            PluginManager pluginManager, Map<String, ISpecHandler> spechandlers) {
        return new SpecificationBuilder(pluginManager, spechandlers);
    }

    /**
     * Process all specifications.
     *
     */
    public Collection<Specification> buildSpecifications() {

        Collection<Specification> specifications = new ArrayList<Specification>();
        // Only the map's values are used, so the keys have no effect on the result. The map must
        // be non-null.
        Collection<ISpecHandler> handlers = spechandlers.values();
        for (ISpecHandler handler : handlers) {
            // The try sits inside the loop, so a failure in one handler does not stop the others
            // from being built.
            try {
                Specification specification = buildSpecification(handler);
                specifications.add(specification);
                logger.debug(new StringBuilder()
                        .append("Added support for ")
                        .append(specification.getName())
                        .toString());
            } catch (Exception e) {
                logger.error(
                        new StringBuilder()
                                .append("Unable to build specification: ")
                                .append(handler.getSpecName()).toString(), e);
            }
        }
        // De-duplication runs only after every handler is processed, because a name can only be
        // judged unique against the full collection.
        removeDuplicates(specifications);
        return specifications;
    }

    /**
     * Builds the specification for a specific specification handler.
     *
     * @param handler the specification handler.
     */
    private Specification buildSpecification(ISpecHandler handler) {
        return new Specification(handler);
    }

    /**
     * This method removes duplicate specifications. If any 2 specifications
     * have the same name, then those specifications will be removed, the
     * reference to the removed specs (passed in) are obsolete.
     *
     */
    private void removeDuplicates(Collection<Specification> allSpecifications) {
        // Groups specifications by name. With names A, B, A the map becomes {A:[s1,s3], B:[s2]}.
        // Group A has more than one entry, so s1 and s3 are both removed and only s2 remains. No
        // copy of a duplicated name is kept.
        Map<String, List<Specification>> specificationNameMap = new HashMap<String, List<Specification>>();
        // build map of specifications with name
        for (Specification specification : allSpecifications) {
            String name = specification.getName();
            List<Specification> specifications = specificationNameMap.get(name);
            if (specifications == null) {
                specifications = new ArrayList<Specification>();
                specificationNameMap.put(name, specifications);
            }
            specifications.add(specification);
        }
        // remove passed in specifications if a matching name is found
        for (String name : specificationNameMap.keySet()) {
            List<Specification> specifications = specificationNameMap.get(name);
            if (specifications.size() > 1) {
                // removeAll matches elements with Specification.equals, so every entry of the
                // group leaves the passed-in collection.
                allSpecifications.removeAll(specifications);
                logger.warn(new StringBuilder()
                        .append("Detected duplicate specifications(")
                        .append(specifications.size())
                        .append(") with same name: ").append(name)
                        .append(", ignoring all specifications with this name.")
                        .toString());
            }
        }
    }
}
