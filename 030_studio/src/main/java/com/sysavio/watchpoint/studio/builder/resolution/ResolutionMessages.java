/*
 * Holds localized message strings loaded through Eclipse NLS. The static block fills each public
 * String field from the resource bundle key with the same name.
 */
package com.sysavio.watchpoint.studio.builder.resolution;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages class for message resolutions.
 */
public class ResolutionMessages extends NLS {
    private static final String BUNDLE_NAME = "com.sysavio.watchpoint.studio.builder.resolution.ResolutionMessages"; //$NON-NLS-1$

    public static String VMC_NP_019;
    
    public static String VMC_LN_007;
    public static String VMC_LN_008;

    static {
        // Runs once, when the class is first loaded.
        NLS.initializeMessages(BUNDLE_NAME, ResolutionMessages.class);
    }
}
