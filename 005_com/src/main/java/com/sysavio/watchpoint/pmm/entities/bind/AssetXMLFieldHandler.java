/*
 * Castor XML field handler for asset metadata content. It passes the String value through
 * unchanged when marshalling (convertUponGet) and unmarshalling (convertUponSet), logs every call
 * at debug level, and reports String as the field type.
 */
package com.sysavio.watchpoint.pmm.entities.bind;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.GeneralizedFieldHandler;

/**
 * Castor XML binding Field Handler Impl for asset metadata content.
 *
 */
public class AssetXMLFieldHandler extends GeneralizedFieldHandler {
    
    // logger
    private static final Logger logger = 
                            new TitleWoContextLogger(Logger.getLogger(AssetXMLFieldHandler.class));

    /**
     * @see org.exolab.castor.mapping.GeneralizedFieldHandler#convertUponGet(java.lang.Object)
     */
    @Override
    public Object convertUponGet(Object value) {
        logger.debug("convertUponGet:" + value);
        
        // The cast makes any non-String value fail with ClassCastException, while null passes the
        // cast and comes back as null.
        String metadataContent = (String) value;
        
        if (metadataContent == null) {
          return null;
        }
        
        return metadataContent;
    }

    /**
     * @see org.exolab.castor.mapping.GeneralizedFieldHandler#convertUponSet(java.lang.Object)
     */
    @Override
    public Object convertUponSet(Object value) {
        logger.debug("convertUponSet:" + value);
        
        // Same contract as convertUponGet: the value must be a String or null, and it is returned
        // as the same instance with no conversion.
        String metadataContent = (String) value;
        
        if (metadataContent == null) {
          return null;
        }
        
        return metadataContent; 
    }

    /**
     * @see org.exolab.castor.mapping.GeneralizedFieldHandler#getFieldType()
     */
    @Override
    public Class<?> getFieldType() {
        logger.debug("getFieldType:");
        // Matches the String that both convert methods return.
        return String.class;
    }
}
