/*
 * Exposes asset type settings read through AssetTypes.getProperty, either as the raw property
 * string or as a list parsed from its comma-separated entries. Each list getter passes the raw
 * value through splitValues, so callers get an empty list rather than null when a property is
 * missing. start and stop only toggle a started flag and log. The getters never check that flag.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AssetTypesConfigurationService
    implements IAssetTypesConfigurationService {

    private static final Logger logger = Logger.getLogger(AssetTypesConfigurationService.class);
    private static final String SERVICE_NAME = "Asset Types Configuration Service";
    private static final String PROPERTY_KEY_IMAGE_ASSET_TYPES = "imageAssetTypes";
    private static final String PROPERTY_KEY_VIDEO_ASSET_TYPES = "videoAssetTypes";
    private static final String PROPERTY_KEY_THUMBNAIL_ASSET_TYPES = "thumbnailAssetTypes";
    private static final String PROPERTY_KEY_VIEW_FILE_ASSET_TYPE_AND_FILE_TYPES = "viewFileAssetTypesAndFileTypes";
    private boolean started = false;

    /**
     * The constructor is private, so instances come only from newInstance.
     */
    private AssetTypesConfigurationService() {}

    public static AssetTypesConfigurationService newInstance() {
        return new AssetTypesConfigurationService();
    }

    public List<String> getImageAssetTypes() {
        return splitValues(getImageAssetTypesValue());
    }

    public List<String> getVideoAssetTypes() {
        return splitValues(getVideoAssetTypesValue());
    }

    @Override
    public List<String> getThumbnailAssetTypes() {
        return splitValues(getThumbnailAssetTypesValue());
    }

    public String getImageAssetTypesValue() {
        return AssetTypes.getProperty(PROPERTY_KEY_IMAGE_ASSET_TYPES);
    }

    public String getVideoAssetTypesValue() {
        return AssetTypes.getProperty(PROPERTY_KEY_VIDEO_ASSET_TYPES);
    }

    public String getThumbnailAssetTypesValue() {
        return AssetTypes.getProperty(PROPERTY_KEY_THUMBNAIL_ASSET_TYPES);
    }

    /**
     * This value has no list-returning counterpart here, so callers receive the unparsed string.
     */
    public String getViewFileAssetTypesAndFileTypesValue() {
        return AssetTypes.getProperty(PROPERTY_KEY_VIEW_FILE_ASSET_TYPE_AND_FILE_TYPES);
    }

    /**
     * Turns a comma-separated value into trimmed, non-empty entries in their original order. For
     * example, " jpg, ,png " gives ["jpg", "png"]. A null value gives an empty, modifiable list.
     */
    private List<String> splitValues(String value) {
        List<String> values = new ArrayList<>();
        if(value == null) {
            return values;
        }
        String[] valueArray = value.split(",");
        if(valueArray == null) {
            return values;
        }

        for(String splitValue : valueArray) {
            if(splitValue != null) {
                splitValue = splitValue.trim();
                if(splitValue.length() > 0) {
                    values.add(splitValue);
                }
            }
        }
        return values;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void start() {
        // The flag makes repeated start calls log only once until stop clears it.
        if(started) {
            return;
        }
        started = true;
        logger.info("Successfully started the AssetTypesConfigurationService.");
    }

    @Override
    public void stop() {
        started = false;
    }
}
