/*
 * Loads a UI specification from the first usable extension of an extension point in one plugin,
 * activating the declaring plugin and reading the definition resource through that plugin's class
 * loader. Package and series specifications come from two extension points of the same plugin. The
 * series builder then fills empty asset metadata from the package specification by asset name, so
 * the package specification must be built first. The validation helpers compare each variable's
 * data type with the type that DataTypeMappingReader derives from its XPath. They recurse into
 * complex variables and gather every mismatch into one exception.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

/**
 * Builds package and series UI specifications from plugin extensions registered under the
 * "com.sysavio.metadata" plugin.
 */
public class UISpecificationBuilder
{
    private static final Logger logger = Logger.getLogger(UISpecificationBuilder.class);
        
    private static final String PLUGIN_ID = "com.sysavio.metadata";
    
    /**
     * The extension (id) for the package specification 
     */
    private static final String EXTENSION_POINT_ID_PACKAGE = "provider";
    /**
     * The extension (id) for the series specification
     */
    private static final String EXTENSION_POINT_ID_SERIES = "series_provider";
    
    /**
     * Used both as the type name of a ComplexVariable and as the type given to a mapped path that
     * has children but no type of its own.
     */
    private static final String COMPLEX_DATATYPE_NAME = "complex";
    /**
     * Matches the CustomFields-CL1_1 path itself or any path beneath it:
     * "/Fields/CustomFields-CL1_1/Foo" matches, but "/Fields/CustomFields-CL1_10" does not,
     * because the second group must be empty or start with a slash.
     */
    private static final String OPTIONAL_XPATH = "^(/Fields/CustomFields-CL1_1)((/.*)?)$";

    /**
     * The parameter name in the extension that points to the specification definition
     * resource name/path 
     */
    private static final String DEFINITION_PATH_PARAMETER = "definitionResource";
    /**
     * The parameter name in the extension that points to the specification table
     * configuration resource name/path 
     */
    private static final String TABLE_CONFIG_PARAMETER = "tableConfigurationResource";
    /**
     * The parameter name of the optional resource bundle name. 
     */
    private static final String BUNDLE_NAME = "resourcebundle";
   
    /**
     * Supplies the registry, plugin activation and per-plugin class loaders used by every build.
     */
    private PluginManager pluginManager;

    public UISpecificationBuilder(PluginManager pluginManager)
    {
        this.pluginManager = pluginManager;
    }
    
    /**
     * Returns null when no extension of the package point can be loaded.
     */
    public UISpecification buildPackageSpecification()
    {
        return buildUISpecification(EXTENSION_POINT_ID_PACKAGE);
    }
    
    /**
     * Builds up a series specification.
     * Assets of the series specification that define no metadata reuse the metadata
     * of the package specification asset with the same name.
     */
    public UISpecification buildSeriesSpecification(UISpecification packageSpec)
    {
        // If no series extension loads, this is null and null is returned, as for packages.
        // packageSpec must not be null.
        UISpecification seriesSpec =  buildUISpecification(EXTENSION_POINT_ID_SERIES);
        if (seriesSpec == null)
        {
            return null;
        }
        
        // Keyed by asset name; if two package assets share a name, the later one in the list wins.
        Map<String,TitleConf> packageAssetMap = new HashMap<String,TitleConf>();
        List<TitleConf> packageAssets = packageSpec.getAllTitleConf();
        for(TitleConf packageAsset : packageAssets)
        {
            packageAssetMap.put(packageAsset.getName(), packageAsset);
        }
        
        List<TitleConf> seriesAssets = seriesSpec.getAllTitleConf();
        for(TitleConf seriesAsset : seriesAssets)
        {
            // If the series asset does not have any metadata, use the metadata from the 
            // package specification
            if (seriesAsset.getMetadata().isEmpty())
            {
                // Series assets whose name has no package counterpart keep their empty metadata.
                TitleConf packageAsset = packageAssetMap.get(seriesAsset.getName());
                if (packageAsset != null)
                {
                    seriesAsset.setMetadata(packageAsset.getMetadata());
                }
            }
        }
        
        return seriesSpec;
    }

    /**
     * Extensions are tried in the order the registry returns them. The first one that builds
     * without an exception is returned and the rest are ignored. A failing extension is logged and
     * the next is tried, and null is returned when none succeeds.
     */
    private UISpecification buildUISpecification(String extensionPointId)
    {
        PluginRegistry pluginRegistry = pluginManager.getRegistry();
        
        ExtensionPoint point = pluginRegistry.getExtensionPoint(PLUGIN_ID, extensionPointId);
        
        Collection<Extension> extensions = point.getAvailableExtensions();
        for (Extension extension : extensions)
        {
            PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
            try
            {
                // Activates the declaring plugin only if it is not already active, before its
                // class loader is requested.
                if (!pluginManager.isPluginActivated(descriptor))
                {
                    pluginManager.activatePlugin(descriptor.getId());
                }
                PluginClassLoader classloader = pluginManager.getPluginClassLoader(descriptor);
                UISpecification specification = buildSpecification(extension, classloader);
                logger.debug("Loaded UI Specification");
                return specification;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Identifies the failing extension as pluginId:extensionId in the log.
                String key = descriptor.getId() + ":" + extension.getId();
                logger.error("Failed to load title specification extension: " + key, e);
            }
        }
        
        return null;
    }
    
    private UISpecification buildSpecification(Extension extension, PluginClassLoader classloader) throws SpecificationValidationException
    {
        // The definition and table configuration parameters are read without a null check, while
        // the bundle parameter below is optional.
        String definitionPath = extension.getParameter(DEFINITION_PATH_PARAMETER).valueAsString();
        
        InputStream stream = classloader.getResourceAsStream(definitionPath);
        
        Extension.Parameter bundleparameter = extension.getParameter(BUNDLE_NAME);
        ResourceBundle bundle = null;
        if (bundleparameter != null)
        {
            logger.debug("Bundle name " + bundleparameter.valueAsString());
            // If the named bundle cannot be found, ResourceBundle.getBundle throws
            // MissingResourceException. That escapes to the catch in buildUISpecification, so the
            // whole extension is skipped.
            bundle = ResourceBundle.getBundle(bundleparameter.valueAsString(), Locale.getDefault(), classloader);
        }

        SpecificationReader reader = new SpecificationReader();
        // The specification loads its bundle by name through the plug-in's class loader.
        UISpecification specification = reader.unmarshal(stream, classloader,
                bundle != null ? bundleparameter.valueAsString() : null);
        
        String tableConfigPath = extension.getParameter(TABLE_CONFIG_PARAMETER).valueAsString();
        // Only the path is stored; the table configuration itself is not read here.
        specification.setTableConfigurationPath(tableConfigPath);
        return specification;
    }
    
    /**
     * Validates the variable data types of the specification against the TTV data type mapping.
     */
    private void validateSpecification(UISpecification specification) throws SpecificationValidationException
    {
        // Errors are collected across the whole variable tree so that one exception reports all of
        // them instead of only the first.
        ArrayList<String> errors = new ArrayList<String>(); 

        TitleConf rootTitle = specification.getRootTitleConf();
        // Only the root title's metadata is checked; other titles in the specification are not
        // visited here.
        if (rootTitle == null)
        {
            throw new SpecificationValidationException("Root title is null");
        }
        
        for(Variable variable : rootTitle.getMetadata())
        {
            validateVariable(specification, rootTitle, variable, errors);
        }
        
        if (errors.size() > 0)
        {
            StringBuilder errorBuf = new StringBuilder();
            String newLine = System.getProperty("line.separator");
            // Joins the messages with the platform line separator and no trailing separator, for
            // example "a" and "b" become "a", newline, "b".
            boolean first = true;
            for(String error : errors)
            {
                if (!first)
                {
                    errorBuf.append(newLine);
                }
                else
                {
                    first = false;
                }
                errorBuf.append(error);
            }
            
            throw new SpecificationValidationException(errorBuf.toString());
        }
    }
    
    private void validateVariable(UISpecification specification, TitleConf titleConf, Variable variable, ArrayList<String> errors) throws SpecificationValidationException
    {
        DataTypeMappingReader reader = DataTypeMappingReader.getInstance();
        String dataType = getVariableDataType(variable);
        // A blank result means the mapping defines no type for this XPath.
        String ttvDataType = reader.determineDataType(variable.getXPath());
        boolean hasChildren = reader.hasChildren(variable.getXPath());
        // If the variable has children, set its data type to 'complex' for comparison
        if (isBlank(ttvDataType) && hasChildren)
        {
            ttvDataType = COMPLEX_DATATYPE_NAME;
        }
        
        // A missing mapping type is an error only when a definition is required; paths under
        // CustomFields-CL1_1 are exempt, while a null XPath is always treated as required.
        if (isBlank(ttvDataType) && dataTypeDefinitionRequired(variable))
        {
            String msg = "UI Specification: Title: " + titleConf.getName() + " has " + dataType + " variable: " + variable.getName() + " [xpath=" + variable.getXPath() +  "], but TTV Specification does not define a data type for this variable.";
            errors.add(msg);
        }
        else
        {
            // Reached both when no definition is needed and when a type is defined. A defined type
            // must equal the variable's own type string exactly. A Variable that is neither simple
            // nor complex has a null type here, so any defined mapping type is reported against
            // it.
            if ( (!isBlank(ttvDataType)) && (!ttvDataType.equals(dataType)) )
            {
                String msg = "UI Specification: Title: " + titleConf.getName() + " has " + dataType + " variable: " + variable.getName() + " [xpath=" + variable.getXPath() +  "], but TTV Specification expects " + ttvDataType + " variable.";
                errors.add(msg);
            }
        }
        
        if (variable instanceof ComplexVariable)
        {
            ComplexVariable complexVariable = (ComplexVariable)variable;
            for(Variable childVariable : complexVariable.getChildren())
            {
                // Children are reported under the same title name as their parent.
                validateVariable(specification, titleConf, childVariable, errors);
            }
        }
    }
    
    /**
     * Returns "complex" for complex variables, the data type's string form for simple ones, and
     * null for any other Variable subtype.
     */
    private String getVariableDataType(Variable variable)
    {
        String dataType = null;
        if (variable instanceof ComplexVariable)
        {
            dataType = COMPLEX_DATATYPE_NAME;
        }
        else if (variable instanceof SimpleVariable)
        {
            dataType = ((SimpleVariable)variable).getDataType().toString();
        }
        return dataType;
    }
    
    /**
     * A missing XPath cannot match the optional pattern, so it keeps the default of required.
     */
    private boolean dataTypeDefinitionRequired(Variable variable)
    {
        boolean required = true;
        String xpath = variable.getXPath();
        if (xpath != null)
        {
            required = !Pattern.matches(OPTIONAL_XPATH, xpath);
        }
        return required;
    }
    
    /**
     * Whitespace-only strings count as blank, the same as null or empty.
     */
    private boolean isBlank(String value)
    {
        return (value == null || value.trim().length() == 0);
    }
}
