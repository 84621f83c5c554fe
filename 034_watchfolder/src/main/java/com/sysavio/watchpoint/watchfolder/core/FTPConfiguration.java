/*
 * Holds one set of connection credentials as five plain strings, set and read through getters and
 * setters that neither check nor default any value, so a field that is never set stays null.
 */
package com.sysavio.watchpoint.watchfolder.core;

/**
 * Credentials of one host and user, as read from a line of watchfolder-ftpconfiguration.txt.
 */
public class FTPConfiguration {
	private String host;
	private String username;
	private String password;
	private String privateKeyPath;
	private String passphrase;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPrivateKeyPath() {
		return privateKeyPath;
	}

	public void setPrivateKeyPath(String privateKeyPath) {
		this.privateKeyPath = privateKeyPath;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}
}
