package com.sysavio.watchpoint.watchfolder.core;

import com.sysavio.watchpoint.watchfolder.exception.ConfigurationException;

/**
 * Parts of an sftp URL (see FTPUrl), with the private key and passphrase configured for its host
 * and user in watchfolder-ftpconfiguration.txt.
 */
public class SFTPUrl extends FTPUrl {
	private final String privateKeyPath;
	private final String passphrase;

	public SFTPUrl(String url) throws ConfigurationException {
		super(url);
		FTPConfigurationManager manager = FTPConfigurationManager.getInstance();
		this.privateKeyPath = manager.getPrivateKeyPath(getHost(), getUsername());
		this.passphrase = manager.getPassphrase(getHost(), getUsername());
	}

	public String getPrivateKeyPath() {
		return privateKeyPath;
	}

	public String getPassphrase() {
		return passphrase;
	}
}
