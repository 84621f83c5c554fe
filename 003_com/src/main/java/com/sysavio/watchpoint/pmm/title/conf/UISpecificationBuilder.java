/*
 * Loads UI specifications from plugin extensions registered against a fixed plugin's extension
 * points. For a given extension point, the first extension that loads activates its plugin if
 * needed, reads its definition resource through the plugin class loader with SpecificationReader,
 * and records a table configuration path. The package specification comes from one extension
 * point. The series specification comes from another, and its titles that have empty metadata take
 * the metadata of the package title with the same name. For that reason the package specification
 * has to be built first and passed in.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

public class UISpecificationBuilder {
	
	private final static Logger logger = Logger.getLogger( UISpecificationBuilder.class );
	
	private final static String PLUGIN_ID = "com.sysavio.metadata";
	private final static String EXTENSION_POINT_ID_PACKAGE = "provider";
	private final static String EXTENSION_POINT_ID_SERIES = "series_provider";
	private final static String DEFINITION_PATH_PARAMETER = "definitionResource";
	private final static String TABLE_CONFIG_PARAMETER = "tableConfigurationResource";
	private final static String BUNDLE_NAME = "resourcebundle";
	
	/**
	 * Supplies the registry, plugin activation and plugin class loaders.
	 */
	private PluginManager pluginManager;
	
	public UISpecificationBuilder( PluginManager pluginManager ) {
		this.pluginManager = pluginManager;
	}
	
	/**
	 * Returns null when no extension for the package point loads.
	 */
	public UISpecification buildPackageSpecification() {
		return buildUISpecification( EXTENSION_POINT_ID_PACKAGE );
	}
	
	/**
	 *  Reconciles metadata specification for a TV Series with the corresponding packages. 
	 *  If a given title has no metadata, it takes the metadata of the package title with the same name. 
	 */
	public UISpecification buildSeriesSpecification( UISpecification packageSpec ) {
		// If no series extension loads, this is null and null is returned, as for packages.
		UISpecification seriesSpec = buildUISpecification( EXTENSION_POINT_ID_SERIES );
		if ( seriesSpec == null ) {
			return null;
		}
		
		// Build a package specification map
		Map<String, TitleConf> packageAssetMap = new HashMap<String, TitleConf>(); 
		// Keyed by title name. If two package titles share a name, the later one in
		// getAllTitleConf order wins. packageSpec must be non-null here.
		List<TitleConf> packageAssets = packageSpec.getAllTitleConf();
		for ( TitleConf packageAsset : packageAssets ) {
			packageAssetMap.put( packageAsset.getName(), packageAsset );
		}
		
		List<TitleConf> seriesAssets = seriesSpec.getAllTitleConf();
		for ( TitleConf seriesAsset : seriesAssets ) {
			// Only titles with empty metadata are filled. A series title with no package title of
			// the same name stays empty.
			if ( seriesAsset.getMetadata().isEmpty() ) {
				TitleConf packageAsset = packageAssetMap.get( seriesAsset.getName() );
				if ( packageAsset != null ) {
					seriesAsset.setMetadata( packageAsset.getMetadata() );
				}
			}
		}
		
		return seriesSpec;
	}
	
	/**
	 * Extensions are tried in the order the registry returns them. A failure is logged and the
	 * next extension is tried. Returns null when no extension loads or none exist.
	 */
	private UISpecification buildUISpecification( String extensionPointId ) {
		PluginRegistry pluginRegistry = pluginManager.getRegistry();
        ExtensionPoint point = pluginRegistry.getExtensionPoint( PLUGIN_ID, extensionPointId );
        Collection<Extension> extensions = point.getAvailableExtensions();
        for( Extension extension: extensions ) {
            PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
            try {
                // The plugin is activated before its class loader is requested.
                if ( ! pluginManager.isPluginActivated( descriptor ) ) {
                    pluginManager.activatePlugin( descriptor.getId() );
                }
                PluginClassLoader classloader = pluginManager.getPluginClassLoader( descriptor );
                UISpecification specification = buildSpecification( extension, classloader );
                logger.debug( "Loaded UI Specification" );
                return specification;
            } catch( Exception e ) {
            	e.printStackTrace();
                String key = descriptor.getId() + ":" + extension.getId();
                logger.error( "Failed to load title specification extension: " + key, e );
            }
        }
        return null;
	}
    
    private UISpecification buildSpecification( Extension extension, PluginClassLoader classloader ) throws SpecificationValidationException {
       // The definition and table configuration parameters are required, since valueAsString is
       // called on them without a null check. A failure there surfaces as an exception, which the
       // caller logs before moving to the next extension.
       String definitionPath = extension.getParameter( DEFINITION_PATH_PARAMETER ).valueAsString();	   
       InputStream stream = classloader.getResourceAsStream( definitionPath );
       Extension.Parameter bundleparameter = extension.getParameter( BUNDLE_NAME );
       
       // The bundle parameter is optional, and the base name stays the empty string when it is
       // absent.
       String bundleBaseName = "";
       if ( bundleparameter != null ) {
    	   bundleBaseName = bundleparameter.valueAsString();
    	   logger.debug( "Bundle name " + bundleBaseName );
       }
       
       SpecificationReader reader = new SpecificationReader();
       UISpecification specification = reader.unmarshal( stream, classloader, bundleBaseName );
       
       // The table configuration path is read only after the definition parses, so a parse failure
       // skips it.
       String tableConfigPath = extension.getParameter( TABLE_CONFIG_PARAMETER ).valueAsString();
       specification.setTableConfigurationPath( tableConfigPath );
       
       return specification;
    }
}
