package com.sysavio.watchpoint.watchfolder.core;

import com.sysavio.watchpoint.watchfolder.exception.ConfigurationException;

import org.apache.commons.lang3.StringUtils;

/**
 * Parts of an ftp URL of the form ftp://user[:password]@host[:port]/path. The values are taken
 * as written (FileInfo paths carry them the same way). A password missing from the URL is looked
 * up in watchfolder-ftpconfiguration.txt by host and user.
 */
public class FTPUrl {
	private static final String SCHEME_SEPARATOR = "://";
	private static final String SLASH = "/";

	private final String host;
	private final String username;
	private final String password;
	private final String filePath;

	public FTPUrl(String url) throws ConfigurationException {
		int schemeEnd = url == null ? -1 : url.indexOf(SCHEME_SEPARATOR);
		if (schemeEnd < 0) {
			throw new ConfigurationException("invalid url %s", url);
		}
		String rest = url.substring(schemeEnd + SCHEME_SEPARATOR.length());
		int slash = rest.indexOf(SLASH);
		int at = rest.lastIndexOf('@', slash < 0 ? rest.length() : slash);
		if (at >= 0) {
			slash = rest.indexOf(SLASH, at);
		}
		String authority = slash < 0 ? rest : rest.substring(0, slash);
		this.filePath = slash < 0 ? SLASH : rest.substring(slash);
		String userInfo = at < 0 ? null : authority.substring(0, at);
		this.host = at < 0 ? authority : authority.substring(at + 1);
		if (StringUtils.isBlank(host)) {
			throw new ConfigurationException("no host in url %s", url);
		}
		if (userInfo == null) {
			this.username = null;
			this.password = null;
		} else {
			int colon = userInfo.indexOf(':');
			this.username = colon < 0 ? userInfo : userInfo.substring(0, colon);
			String pw = colon < 0 ? null : userInfo.substring(colon + 1);
			this.password = StringUtils.isEmpty(pw) ? FTPConfigurationManager.getInstance().getPassword(host, username) : pw;
		}
	}

	public String getHost() {
		return host;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getFilePath() {
		return filePath;
	}
}
