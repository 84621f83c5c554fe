/*
 * Builds upper-case progress-status labels for received asset sections and holds fixed status
 * strings for later stages such as creation, validation, rollback and distribution. The
 * received-status name is the upper-cased section name, a space and the RECEIVED suffix; the
 * metadata variant passes its fixed section name through the same builder.
 */
package com.sysavio.watchpoint.pmm.util;

public class ProgressStatusHelper {

    /**
     * Stored in lower case; getAssetReceivedStatusName upper-cases it.
     */
    private static final String METADATA = "metadata";
 
    public static final String ASSET_RECEIVED_SUFFIX = "RECEIVED";
    
    /**
     * Begins with its own separator, unlike ASSET_RECEIVED_SUFFIX, which needs an explicit space.
     */
    public static final String WORKD_ORDER_SCHEDULED_ACTION_SUFFIX = " - WORK ORDER SCHEDULED";
    
    public static final String CREATED = "CREATED";
        
    public static final String UPDATED = "UPDATED";    
    
    public static final String VALIDATION_SUCCESS = "VALIDATED";
    
    public static final String VALIDATION_FAILURE = "VALIDATION FAILED";
    
    public static final String ROLLED_BACK = "ROLLED BACK";
    
    public static final String NORMALIZED = "NORMALIZED";
    
    public static final String RETIRED = "RETIRED";
    
    public static final String CREATED_AS_DRAFT = "CREATED AS DRAFT";
    
    public static final String UPDATED_AS_DRAFT = "UPDATED AS DRAFT";
    
    public static final String DISTRIBUTED = "DISTRIBUTED";
    
    
    
    
    /**
     * Build asset received status name
     */
   
    public static String getAssetReceivedStatusName(String sectionName) {
        
        // A null sectionName throws NullPointerException; "asset" yields "ASSET RECEIVED".
        return new StringBuilder(sectionName.toUpperCase()).append(" ").append(ASSET_RECEIVED_SUFFIX).toString();
    }
      

    

    public static String getAssetReceivedStatusValue() 
    {
        return null;    
    }
        


                

    /**
     * Build metadata received status name
     */
    public static String getMetadataReceivedStatusName() 
    {        
        // Yields "METADATA RECEIVED".
        return getAssetReceivedStatusName(METADATA);
    }
        
    public static String getMetadataReceivedValue() 
    {        
        return null;   
    }
    
}
