/*
 * Loads the studio's settings from a classpath properties file on the first getInstance call and
 * hands out that one shared object afterwards. A missing file or a read error is thrown as a
 * StudioRuntimeException, which leaves the instance null, so the next call tries again.
 */
package com.sysavio.watchpoint.studio.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The studio's application settings, read from /ApplicationProperties.properties (keys in ApplicationPropertyKeys).
 */
public class ApplicationProperties extends Properties {

	private static final long serialVersionUID = 1L;
	private static final String RESOURCE_PATH = "/ApplicationProperties.properties";

	private static ApplicationProperties instance;

	private ApplicationProperties() {
		InputStream in = getClass().getResourceAsStream(RESOURCE_PATH);
		if (in == null) {
			throw new StudioRuntimeException("Application properties not found at " + RESOURCE_PATH);
		}
		try {
			try {
				load(in);
			} finally {
				// Closing in finally releases the stream even when load throws.
				in.close();
			}
		} catch (IOException e) {
			throw new StudioRuntimeException("Could not read the application properties at " + RESOURCE_PATH, e);
		}
	}

	public static synchronized ApplicationProperties getInstance() {
		if (instance == null) {
			instance = new ApplicationProperties();
		}
		return instance;
	}
}

