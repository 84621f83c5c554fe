package com.sysavio.watchpoint.watchfolder.util;

import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Properties;

/**
 * This class is based on the Singleton pattern in orde to avoid loading the
 * file more than once. This class also applies the transformation on the
 * URL-properties,
 * to replace the hosts with their appropriate IP address.
 *
 */
public class WatchfolderProperties extends Properties
{
	private static final long serialVersionUID = -2440412148987996833L;
	/* Singleton instance */
	private static WatchfolderProperties propertiesInstance;
	/* Properties file path (within the watchfolder jar) */
	public static final String PROPERTIES_FILE_PATH = "/watchfolder.properties";

	/**
	 * Singleton - Instantiate the <code>Properties</code> for the first time
	 */
	private WatchfolderProperties()
	{
	}

	/**
	 * Creates and returns an instance of this class, based on the
	 * Singleton pattern. This method looks-up for the WatchFolder's
	 * properties file, and updates its internal URLs by replacing
	 * the host name of the URL properties by an IP address.
	 * 
	 * @return instance of this singleton class, after loading its
	 *         properties from file
	 * @exception IOException
	 *                when reading the properties from file
	 */
	public static synchronized WatchfolderProperties getInstance() throws IOException
	{
		if (propertiesInstance == null)
		{
			WatchfolderProperties instance = new WatchfolderProperties();
			instance.loadProperties();
			propertiesInstance = instance;
		}
		return propertiesInstance;
	}

	/**
	 * Load the properties from file. the file format is XML as defined by
	 * the specification.
	 */
	private void loadProperties() throws IOException
	{
		InputStream inStream = getClass().getResourceAsStream(PROPERTIES_FILE_PATH);
		// The file must use the java.util.Properties XML format. If the resource is missing, the
		// stream is null and loading fails.
		this.loadFromXML(inStream);
		updateURLProperties();
	}

	/**
	 * Update the properties, that are URLs, by replacing the host name
	 * by its IP address. Fails if a URL cannot be parsed or its host
	 * cannot be resolved.
	 */
	private void updateURLProperties()
	{
		// Only the properties named here are rewritten; all others keep their host names.
		String[] urlProperties = { "SourceURL" };
		for (String urlProperty : urlProperties)
		{
			// A missing property gives null, which fails URL parsing and is reported through the
			// exception below.
			String urlValue = getProperty(urlProperty);
			try
			{
				URL url = new URL(urlValue);
				// The host is resolved only once, when the file is loaded. Later name changes are
				// not seen until resetInstance forces a reload.
				String ipAddress = InetAddress.getByName(url.getHost()).getHostAddress();
				URL updatedUrl = new URL(url.getProtocol(), ipAddress,
						url.getPort(), url.getFile());
				setProperty(urlProperty, updatedUrl.toExternalForm());
			}
			catch (Exception e)
			{
				String msg = "Failed to replace host name with IP Address" +
						" for URL Property: " + urlProperty + " with value: " + urlValue;
				throw new WatchfolderProcessingException(msg, e);
			}
		}
	}

	/**
	 * Reset this instance, which is based on Singleton pattern, to null.
	 * Useful to reload the properties file (if it were changed for example).
	 */
	public static synchronized void resetInstance()
	{
		// The next getInstance call reloads the file and resolves the hosts again.
		propertiesInstance = null;
	}
}
