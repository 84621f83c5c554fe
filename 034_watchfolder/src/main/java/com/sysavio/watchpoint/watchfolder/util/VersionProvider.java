/*
 * Reads a version string once from the classpath resource /version.properties and hands it out
 * through a shared instance.
 */
package com.sysavio.watchpoint.watchfolder.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class VersionProvider
{
	/**
	 * provider and version are static, and version is assigned only by the constructor, which
	 * getInstance runs on its first call.
	 */
	private static VersionProvider provider = null;
	private final static String VERSION_FILE = "/version.properties";
	private static String version = "";
	private static Logger logger = Logger.getLogger(VersionProvider.class);

	private VersionProvider()
	{
		InputStream inStream = getClass().getResourceAsStream(VERSION_FILE);
		String contents = null;
		try
		{
			contents = readStreamContents(inStream);
		}
		catch (Exception ex)
		{
			logger.warn("Failed to read WatchFolder version file: " + VERSION_FILE , ex);
		}
		
		// Any read failure, including a missing resource whose null stream makes the reader
		// constructor throw, is logged above and leaves version empty; trim drops the separator
		// readContents adds after each line, so a one-line file yields just its text.
		version = (contents != null) ? contents.trim() : "";
	}

	public static VersionProvider getInstance()
	{
		if (provider == null)
		{
			provider = new VersionProvider();
		}
		return provider;
	}
	
	private static String readStreamContents(InputStream inStream)
			throws IOException 
	{
		String contents = null;
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(inStream))) 
		{
			contents = readContents(reader);
		}
		return contents;
	}
	
	private static String readContents(BufferedReader reader)
			throws IOException 
	{
		StringBuilder messageBuilder = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) 
		{
			messageBuilder.append(line);
			messageBuilder.append(System.getProperty("line.separator"));
		}
		return messageBuilder.toString();
	}
	
	public String getVersion()
	{
		return version;
	}
}
