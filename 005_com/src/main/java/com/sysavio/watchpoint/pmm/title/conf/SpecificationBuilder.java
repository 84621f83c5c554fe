/*
 * Builds one Specification per registered spec handler and returns only those whose names are
 * unique. A handler whose build throws is logged and skipped, so one failure does not stop the
 * rest. Afterwards, every name shared by more than one specification is removed entirely, not
 * reduced to a single entry. The plugin manager argument is accepted but never stored.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;

/**
 * Helper class for building Specification objects from the registered spec handlers. <br>
 * Specifications sharing the same name are all ignored.
 */
public class SpecificationBuilder
{
    private static final Logger logger = new TitleWoContextLogger ( Logger.getLogger( SpecificationBuilder.class ) );
    private Map<String, ISpecHandler> spechandlers;

    /**
     * pluginManager is not kept; only the handler map is used.
     */
    private SpecificationBuilder( PluginManager pluginManager, Map<String, ISpecHandler> spechandlers)
    {
       this.spechandlers = spechandlers;
    }

    /**
     * factory method to create a SpecificationBuilder instance
     *
     * @param pluginManager   the plugin manager (not used)
     * @param spechandlers    the spec handlers   
     *
     * @return default implementation of Specification builder
     */
    public static SpecificationBuilder createInstance( PluginManager pluginManager, Map<String, ISpecHandler> spechandlers)
    {
        return new SpecificationBuilder( pluginManager, spechandlers );
    }


    public Collection<Specification> buildSpecifications()
    {
        Collection<Specification> specifications = new ArrayList<Specification>();

        Collection<ISpecHandler> handlers = spechandlers.values();

        for ( ISpecHandler handler : handlers )
        {
            // Catching per handler isolates failures; the handler's spec name is logged, since no
            // specification exists to name.
            try
            {
                Specification specification = buildSpecification( handler );

                specifications.add( specification );
                logger.debug("Added support for "+specification.getName());
            }
            catch ( Exception e )
            {
                logger.error( "Unable to build specification: " + handler.getSpecName(), e );
            }
        }

        // Runs after all builds, so failed handlers never count toward a duplicate.
        removeDuplicates( specifications );

        return specifications;
    }



    private Specification buildSpecification(ISpecHandler handler)
    {
        return new Specification( handler );
    }

    /**
     * Example: specifications named A, B, A give A two entries and B one. Both A entries are
     * removed, leaving only B.
     */
    private void removeDuplicates( Collection<Specification> allSpecifications )
    {
        Map<String, List<Specification>> specificationNameMap = new HashMap<String, List<Specification>>();
        for ( Specification specification: allSpecifications )
        {
            String name = specification.getName();

            List<Specification> specifications = specificationNameMap.get( name );

            if ( specifications == null )
            {
                specifications = new ArrayList<Specification>();
                specificationNameMap.put( name, specifications );
            }

            specifications.add( specification );
        }

        // Looping over the separate name map keeps removeAll on the passed collection from
        // disturbing this iteration.
        for ( String name:  specificationNameMap.keySet() )
        {
            List<Specification> specifications = specificationNameMap.get( name );

            if ( specifications.size() > 1 )
            {
                allSpecifications.removeAll( specifications );

                logger.warn( "Detected duplicate specifications(" + specifications.size() + ") with same name: " + name + ", ignoring all specifications with this name." );
            }
        }

    }
}
