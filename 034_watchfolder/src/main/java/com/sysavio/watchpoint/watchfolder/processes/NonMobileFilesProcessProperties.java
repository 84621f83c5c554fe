package com.sysavio.watchpoint.watchfolder.processes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Class to read the properties(nonMobileFilesProcess.properties) for Non Mobile Files Process.
 * 
 */
public class NonMobileFilesProcessProperties extends Properties {

	private static final long serialVersionUID = -2440412148987996833L;
	private static NonMobileFilesProcessProperties propertiesInstance;
    
    /**
     * The leading slash resolves the file from the classpath root, not from this class's package.
     */
    public static final String PROPERTIES_FILE_PATH = "/nonMobileFilesProcess.properties";


    private NonMobileFilesProcessProperties() {

    }

    /**
     * Returns singleton instance of the properties read from the properties file.
     * 
     * @return properties instance
     * @throws IOException
     *             if the properties file cannot be loaded
     */
    public static synchronized NonMobileFilesProcessProperties getInstance() throws IOException {
        // The instance is created lazily on the first call. The method is synchronized, so
        // concurrent first callers share one instance.
        if (propertiesInstance == null) {
            NonMobileFilesProcessProperties instance = new NonMobileFilesProcessProperties();
            instance.loadProperties();
            propertiesInstance = instance;
        }

        return propertiesInstance;
    }

    private void loadProperties() throws IOException {
        InputStream inStream = this.getClass().getResourceAsStream(NonMobileFilesProcessProperties.PROPERTIES_FILE_PATH);
        // The file is read in the Java XML properties format, not as key=value text.
        loadFromXML(inStream);
    }

    /**
     * Resets the properties instance.
     */
    public static synchronized void resetInstance() {
        // The next getInstance call loads the file from the classpath again.
        propertiesInstance = null;
    }
}
