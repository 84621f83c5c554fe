package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.ui.UIException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides a <code>Properties</code> implementation for the web services error codes.
 */
public class ServiceErrors extends Properties {

    private static final long serialVersionUID = 9169046859311916211L;

    private static final String RESOURCE_PATH = "/ServiceErrors.properties";
    
    /**
     * Guarded by the synchronized getInstance, so the file is loaded once per class loader.
     */
    private static ServiceErrors instance;

    private ServiceErrors() {
        loadProperties();
    }

    /**
     * Returns the one and only instance of this class for the application.
     * 
     * @return the one and only instance of this class.
     */
    public static synchronized ServiceErrors getInstance() {
        if (instance == null) {
            instance = new ServiceErrors();
        }
        return instance;
    }

    /**
     * Load the property values. The properties file is read as a resource from
     * the root of the classpath.
     */
    private void loadProperties() {
        try (InputStream in = getClass().getResourceAsStream(RESOURCE_PATH)) {
            // The path is absolute, so it is resolved from the classpath root rather than this
            // package; if the resource is absent the stream is null and load fails with an
            // unchecked exception, not the IOException handled here.
            load(in);
        } catch (IOException ioe) {
            throw new UIException(
                "Could not read from service error properties file at location " + RESOURCE_PATH,
                ioe);
        }
    }

}
