package com.sysavio.watchpoint.watchfolder.processes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Singleton holding the properties used by the mobile process, loaded from an
 * XML properties resource.
 *
 */
public class MobileProcessProperties extends Properties{
	
	/** The Serial Version ID */
	private static final long serialVersionUID = -2440412148987996833L;
	
	/** A static instance of the Mobile Process Properties singleton. */
	private static MobileProcessProperties propertiesInstance;
	
	/** Resource path of the property file. */
    public static final String PROPERTIES_FILE_PATH = "/mobileProcess.properties";
	
	/**
	 * Instantiates a new mobile process properties.
	 */
	private MobileProcessProperties() {
		super();
	}
	
	/**
	 * Gets the singleton instance of the MobileProcessProperties object
	 * If the instance is null, the method will recreate it by calling loadProperties so
	 * that all values are populated from the Property file.
	 * @return propertiesInstance
	 * @throws IOException (In case the file path is incorrect)
	 */
	public static synchronized MobileProcessProperties getInstance() throws IOException{
		// The properties are loaded on the first call; synchronization keeps concurrent callers to
		// one instance.
		if (propertiesInstance == null){
			MobileProcessProperties instance = new MobileProcessProperties();
            instance.loadProperties();
            propertiesInstance = instance;
		}

        return propertiesInstance;
	}

	/**
	 * Loads the property values into the propertiesInstance object
	 * from the properties file at PROPERTIES_FILE_PATH
	 * @throws IOException In case of error while loading the properties
	 */
    private void loadProperties() throws IOException {
    	// The leading slash resolves from the classpath root. The file must be in XML properties
    	// format. A missing resource gives a null stream, and loadFromXML then throws
    	// NullPointerException.
    	InputStream inStream = getClass().getResourceAsStream(PROPERTIES_FILE_PATH);
    	loadFromXML(inStream); 
	}
    
    /**
     * Resets the singleton
     */
    public static synchronized void resetInstance() {
        // The next getInstance call reloads the file.
        propertiesInstance = null;
    }
  
    
}
