/*
 * Holds FTP login secrets and keep-alive settings read from two classpath resources: a properties
 * file, and a text file with one whitespace-separated entry per line. A single lazily created
 * instance loads both resources when it is constructed, and setInstance lets another instance
 * replace it. Lookups by host and username scan the parsed entries and return the first match, or
 * null when none matches.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTPConfigurationManager {

    private static final Logger log = LoggerFactory.getLogger(FTPConfigurationManager.class);

    private static final String FTP_CONF_FILE = "/watchfolder-ftpconfiguration.txt";
    private static final String FTP_SETTINGS_FILE = "/watchfolder-ftpsettings.properties";
    /**
     * Splits on runs of whitespace, so "host  user\tpw" yields three tokens.
     */
    private static final Pattern PATTERN = Pattern.compile("[\\t\\s]+");

    private static FTPConfigurationManager instance;
    private Properties properties;
    /**
     * Reloading clears this list first, so entries are replaced rather than merged.
     */
    private ArrayList<FTPConfiguration> ftpConfigurations = new ArrayList<>();
	
	private FTPConfigurationManager() {
	    loadSettingFile();
	    loadConfigurationFile();
	}

	/**
	 * The first call builds the instance, which loads both resources; later calls reuse it until
	 * setInstance swaps it.
	 */
	public static FTPConfigurationManager getInstance(){
		if(instance == null){
			instance = new FTPConfigurationManager();
		}
		
		return instance;
	}
	
	public static void setInstance(FTPConfigurationManager instance){
		FTPConfigurationManager.instance = instance;
	}
	
	public void loadSettingFile(){
		log.info("Load ftp setting file!");
		properties = new Properties();
		
		// A missing resource yields a null stream, so load throws and only a warning is logged.
		// properties then stays empty, and both keep-alive getters return 0.
		try (InputStream in = getClass().getResourceAsStream(FTP_SETTINGS_FILE)){
			properties.load(in);
		} catch (Exception e) {
			log.warn("Unable to load watchfolder-ftpsettings.properties: ", e);
		}
	}

	public void loadConfigurationFile(){
		log.info("Load ftp configuration file!");
		ftpConfigurations.clear();

		FTPConfiguration ftpConfig;
		// A missing resource makes the reader constructor throw NullPointerException, which is
		// caught here. A read error partway through the file keeps the entries parsed so far.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(FTP_CONF_FILE)))) {
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (!"".equals(line)) {
					if (!line.startsWith("#")) {
						ftpConfig = parseConfigurationValues(line);
						// Lines with fewer than three tokens still add an entry, but its host is
						// null, so the lookup skips it.
						ftpConfigurations.add(ftpConfig);
					}
				}
			}
		} catch (IOException | NullPointerException e) {
			log.warn("Unable to load watchfolder-ftpconfiguration.txt: ", e);
		}
	}

    /**
     * Maps tokens by their count. Host and username always come first, and the meaning of the rest
     * depends on whether the third token names an existing local file. For example, "h u pw" sets
     * a password unless a file called "pw" exists, in which case "pw" becomes the private key
     * path.
     */
    public FTPConfiguration  parseConfigurationValues(String line) {
			String[] ftpInfo = PATTERN.split(line);
			FTPConfiguration ftpConfig = new FTPConfiguration();
			if(ftpInfo == null || ftpInfo.length <= 2){
                return ftpConfig;
			}
			ftpConfig.setHost(ftpInfo[0]);
			ftpConfig.setUsername(ftpInfo[1]);
			switch (ftpInfo.length) {
				case 3:
					String passOrPrivateKeyPath = ftpInfo[2];
					File privateKeyFile = new File(passOrPrivateKeyPath);
					if (privateKeyFile.exists()) {
						ftpConfig.setPrivateKeyPath(passOrPrivateKeyPath);
					} else {
						ftpConfig.setPassword(passOrPrivateKeyPath);
					}
					break;
				// With four tokens, an existing file in third place means a key path plus a
				// passphrase. Otherwise the third token is the password and the fourth is the key
				// path, which is not checked.
				case 4:
					passOrPrivateKeyPath = ftpInfo[2];
					privateKeyFile = new File(passOrPrivateKeyPath);
					if (privateKeyFile.exists()) {
						ftpConfig.setPrivateKeyPath(passOrPrivateKeyPath);
						ftpConfig.setPassphrase(ftpInfo[3]);
					} else {
						ftpConfig.setPassword(passOrPrivateKeyPath);
						ftpConfig.setPrivateKeyPath(ftpInfo[3]);
					}
					break;
				case 5:
					ftpConfig.setPassword(ftpInfo[2]);
					ftpConfig.setPrivateKeyPath(ftpInfo[3]);
					ftpConfig.setPassphrase(ftpInfo[4]);
					break;
				// Six or more tokens only log a warning, and the entry keeps host and username
				// with no secrets.
				default:
					log.warn("Invalid format is configured for host {} and username {} in watchfolder-ftpconfiguration.txt",
							ftpConfig.getHost(), ftpConfig.getUsername());
					break;
			}
		return ftpConfig;
	}

	public String getPassword(String host, String username) {
		FTPConfiguration ftpConfiguration = getFTPConfigurationByHostAndUsername(host, username);
		return ftpConfiguration == null ? null : ftpConfiguration.getPassword();
	}

	public String getPrivateKeyPath(String host, String username) {
		FTPConfiguration ftpConfiguration = getFTPConfigurationByHostAndUsername(host, username);
		return ftpConfiguration == null ? null : ftpConfiguration.getPrivateKeyPath();
	}

	public String getPassphrase(String host, String username) {
		FTPConfiguration ftpConfiguration = getFTPConfigurationByHostAndUsername(host, username);
		return ftpConfiguration == null ? null : ftpConfiguration.getPassphrase();
	}

	/**
	 * A missing or blank value means 0; a non-numeric value throws NumberFormatException to the
	 * caller.
	 */
	public long getftpKeepAliveTimeout() {
		String ftpKeepAliveTimeout = properties.getProperty("ftpKeepAliveTimeout");
		return StringUtils.isBlank(ftpKeepAliveTimeout) ? 0 : Long.parseLong(ftpKeepAliveTimeout);
	}

	/**
	 * Same rule as the keep-alive timeout, parsed as an int.
	 */
	public int getftpKeepAliveReplyTimeout() {
		String ftpKeepAliveReplyTimeout = properties.getProperty("ftpKeepAliveReplyTimeout");
		return StringUtils.isBlank(ftpKeepAliveReplyTimeout) ? 0 : Integer.parseInt(ftpKeepAliveReplyTimeout);
	}


	private FTPConfiguration getFTPConfigurationByHostAndUsername(String host, String username) {
		for (FTPConfiguration fc : ftpConfigurations) {
			// Entries with a null host come from short lines and are skipped. When lines are
			// duplicated, the earlier one wins.
			if (fc.getHost() != null && fc.getHost().equals(host) && fc.getUsername().equals(username)) {
				return fc;
			}
		}
		return null;
	}
}
