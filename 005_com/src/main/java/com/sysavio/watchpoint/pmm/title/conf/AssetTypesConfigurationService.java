/*
 * Turns comma-separated properties from the asset types configuration group into lists of asset
 * type names. Each getter reads the value through AssetTypes.getProperty on every call, with no
 * caching here, and the list getters pass it through splitValues. start and stop only toggle a
 * flag and log; no getter checks that flag.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is responsible to provide asset types values from configurations.
 */
public class AssetTypesConfigurationService implements IAssetTypesConfigurationService
{
    private static final Logger logger = new TitleWoContextLogger ( Logger.getLogger(AssetTypesConfigurationService.class) );
    private static final String SERVICE_NAME = "Asset Types Configuration Service";
    private static final String PROPERTY_KEY_IMAGE_ASSET_TYPES = "imageAssetTypes";
    private static final String PROPERTY_KEY_VIDEO_ASSET_TYPES = "videoAssetTypes";
    private static final String PROPERTY_KEY_THUMBNAIL_ASSET_TYPES = "thumbnailAssetTypes";
    private static final String PROPERTY_KEY_VIEW_FILE_ASSET_TYPE_AND_FILE_TYPES = "viewFileAssetTypesAndFileTypes";
    private boolean started = false;


    /**
     * Instances are created only through newInstance.
     */
    private AssetTypesConfigurationService()
    {
    }

    public static AssetTypesConfigurationService newInstance()
    {
        return new AssetTypesConfigurationService();
    }

    public List<String> getImageAssetTypes()
    {
        return splitValues(getImageAssetTypesValue());
    }

    public List<String> getVideoAssetTypes()
    {
        return splitValues(getVideoAssetTypesValue());
    }

    @Override
    public List<String> getThumbnailAssetTypes()
    {
        return splitValues(getThumbnailAssetTypesValue());
    }

    /**
     * Raw, unsplit value; null when the key is missing from the group.
     */
    public String getImageAssetTypesValue()
    {
        return AssetTypes.getProperty( PROPERTY_KEY_IMAGE_ASSET_TYPES );
    }

    public String getVideoAssetTypesValue()
    {
        return AssetTypes.getProperty( PROPERTY_KEY_VIDEO_ASSET_TYPES );
    }

    public String getThumbnailAssetTypesValue()
    {
        return AssetTypes.getProperty( PROPERTY_KEY_THUMBNAIL_ASSET_TYPES );
    }

    /**
     * Offered only as a raw string; no list form of this property exists here.
     */
    public String getViewFileAssetTypesAndFileTypesValue()
    {
        return AssetTypes.getProperty( PROPERTY_KEY_VIEW_FILE_ASSET_TYPE_AND_FILE_TYPES );
    }


    /**
     * Tries to split value based on , and removes whitespaces.
     *
     * @param value String to be split
     * @return a List of the non-blank String values, empty if value is null
     */
    private List<String> splitValues(String value)
    {
        List<String> values = new ArrayList<>();
        if(value == null)
            return values;

        // Example: " jpg, ,png ," splits into " jpg", " " and "png ", because String.split drops
        // trailing empty strings. Trimming and skipping blanks then gives ["jpg", "png"].
        String[] valueArray = value.split(",");
        if(valueArray == null)
            return values;

        for(String splitValue : valueArray)
        {
            if(splitValue != null)
            {
                splitValue = splitValue.trim();
                if(splitValue.length() > 0)
                {
                    values.add(splitValue);
                }
            }
        }
        return values;
    }


    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    @Override
    public void start()
    {
        // Repeated starts return early, so the info line is logged once per start and stop cycle.
        if (started)
            return;

        started = true;

        logger.info("Successfully started the AssetTypesConfigurationService.");

    }

    @Override
    public void stop()
    {
        started = false;
    }
}
