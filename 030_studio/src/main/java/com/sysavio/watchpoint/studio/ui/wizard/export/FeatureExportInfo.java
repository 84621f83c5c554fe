package com.sysavio.watchpoint.studio.ui.wizard.export;

/**
 * 
 * FeatureExportInfo.java 
 * A small data structure holding a collection of values
 *
 */
public class FeatureExportInfo {
    /**
     * Export at the source level flag.
     */
    public boolean exportSource;
    
    /**
     * The features to export.
     */
    public Object[] items;
    
    /**
     * The qualifier to be used in the version number.
     */
    public String qualifier;
    
    /**
     * The export destination
     */
    public String destinationDirectory;
    
    /**
     * When <code>true</code> this flag indicates that the resource groups of the
     * exported resource types should be exported as well.
     */
    public boolean exportGroups;
}
