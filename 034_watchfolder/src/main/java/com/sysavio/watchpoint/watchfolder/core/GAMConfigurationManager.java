/*
 * Serves batch size, ad id format and creative types from a properties file at a fixed filesystem
 * path. The file is loaded on the first getter call and reloaded whenever loadConfigurationFile is
 * called again. A missing batch size or creative type falls back to a default, while the ad id
 * format has none.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.sysavio.watchpoint.watchfolder.util.FileUtils;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for loading properties for Creatives watchfolder GAM
 */
public class GAMConfigurationManager {

    private static final Logger logger = LoggerFactory.getLogger(GAMConfigurationManager.class);

    private static final String GAM_PROPERTIES_PATH = "/opt/external_configurations/gam.properties";

    private static final String KEY_BATCH_SIZE = "batchSize";
    private static final String KEY_AD_ID_FORMAT = "adIdFormat";
    private static final String KEY_CREATIVE_TYPE = "creativeType";

    /**
     * The default applies only when the key is absent; a batchSize that is present but not numeric
     * throws NumberFormatException.
     */
    private static final int DEFAULT_BATCH_SIZE = 50;
    /**
     * Returned as one comma-separated string, without splitting.
     */
    private static final String DEFAULT_CREATIVE_TYPE = "VideoCreative,VideoRedirectCreative";

    private static Properties gamProperties;

    private GAMConfigurationManager(){

    }

    public static void loadConfigurationFile() {
        gamProperties  = FileUtils.readProperties(GAMConfigurationManager.GAM_PROPERTIES_PATH);
        logger.info("Loaded GAM configuration file.");
    }
    /**
     * Returns creatives batch size.
     */
    public static int getBatchSize() {
        return Integer.parseInt(getGAMProperties().getProperty(KEY_BATCH_SIZE, String.valueOf(DEFAULT_BATCH_SIZE)));
    }

    /**
     * Returns creative name format
     */
    public static String getAdIdFormat() {
        // Null when adIdFormat is not set.
        return (getGAMProperties().getProperty(KEY_AD_ID_FORMAT));
    }

    /**
     * Returns creative types
     */
    public static String getCreativeType() {
        return (getGAMProperties().getProperty(KEY_CREATIVE_TYPE, DEFAULT_CREATIVE_TYPE));
    }

    public static Properties getGAMProperties(){
        // Loads lazily on first access; later calls reuse the loaded Properties until
        // loadConfigurationFile replaces them.
        if(gamProperties==null){
            loadConfigurationFile();
        }
        return gamProperties;
    }

}
