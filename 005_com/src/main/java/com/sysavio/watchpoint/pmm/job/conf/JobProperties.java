package com.sysavio.watchpoint.pmm.job.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is used to read and retrieve properties from the
 * job.properties file. 
 */
public class JobProperties 
{	
	public static String RECOVER_ALL_JOBS = "recoverAllJobs";
	private static final Logger logger = Logger.getLogger(JobProperties.class);
	private static String CONFIG_FILE = "job.properties";
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String PMM_CONFIG_DIR = "pmm";
	
	// Reads the properties file on every call. If the method fails to retrieve
	// properties, null is returned. Exception and relevant information is always logged.
	public static String getProperty(String propertyName) 
	{ 
		try 
		{
			// If the product dir system property is unset, the string "null" becomes the first
			// path segment and the load then fails as a missing file.
			String dir = System.getProperty(PRODUCT_DIR) + File.separator + "conf";
			String filename = dir + File.separator + PMM_CONFIG_DIR + File.separator + CONFIG_FILE;
			
			Properties props = new Properties();
			// The stream is closed by try-with-resources even when load throws, so repeated calls
			// do not leak file handles.
			try (FileInputStream in = new FileInputStream(new File(filename))) {
				props.load(in);
			}
			// A key absent from the file also yields null, the same result as a read failure.
			return props.getProperty(propertyName);
		} catch(IOException e) {
			String errorMsg = "Error while getting property: " + propertyName;
			logger.error(errorMsg, e);
			return null;
		}
	}
}
