package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

/**
 * This class provides methods to retrieve asset types values as defined in configuration
 */
public class AssetTypes
{
    private final static String ASSETTYPES_SETTINGS_GROUP       = "com.ericsson.cms.pmm.assettypes";
    private static IConfigurationService configurationService;

    static {
        // Looked up once, when the class is first loaded. Every later call reuses this instance.
        configurationService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local"
                , IConfigurationService.class);
    }

    private AssetTypes()
    {
        // prevent instantiation of this class
    }

    /**
     * Get asset type property value
     *
     * @param propertyName
     *            property key name
     *
     * @return property value or null if property was not found
     */
    public static String getProperty(String propertyName)
    {
        // Nothing is cached here; the whole group is fetched on every call. A key that is not in
        // the group yields null.
        Map<String, String> assetTypes = configurationService.getProperties( ASSETTYPES_SETTINGS_GROUP );
        return assetTypes.get( propertyName );
    }
}
