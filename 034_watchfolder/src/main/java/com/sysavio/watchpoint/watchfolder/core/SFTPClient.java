/*
 * Holds one SSH session and one SFTP channel to a single server, both opened in the constructor,
 * so a new instance is already connected or construction has thrown. The file operations pass
 * straight through to that channel, and close disconnects the channel and then the session.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SFTPClient {
    private static final Logger log = LoggerFactory.getLogger(SFTPClient.class);

    private final String host;
    private int port;
    private final String user;
    private final String passwd;
    private final String privateKeyPath;
    private final String passphrase;
    
    private Session jschSession;
    private ChannelSftp channelSftp;
    
	public SFTPClient(String host, String user, String passwd, String privateKeyPath, String passphrase) {
		this.user = user;
		this.passwd = passwd;
		this.port = 22;
		// A host such as "host:2222" connects to port 2222, a host with no colon keeps port 22,
		// and a non-numeric port makes parseInt throw NumberFormatException.
		String[] hostAndPort = host.split(":");
		this.host = hostAndPort[0];
		if (hostAndPort.length > 1)
			this.port = Integer.parseInt(hostAndPort[1]);
		this.privateKeyPath = privateKeyPath;
		this.passphrase = passphrase;

		createSftpConnection();
	}

	private void createSftpConnection() {
		try {
			log.debug("creating sftp connection to host {}", host);
			JSch jsch = new JSch();

			jschSession = jsch.getSession(user, host, port);

			// Password and key identity are each added only when non-empty, so both can be set at
			// once or neither.
			if (StringUtils.isNotEmpty(passwd)) {
				jschSession.setPassword(passwd);
			}
			// add the private key identity if present
			if (StringUtils.isNotEmpty(privateKeyPath)) {
				jsch.addIdentity(privateKeyPath, passphrase);
			}
			// the server's host key must be listed in known_hosts (~/.ssh/known_hosts or the file sftp.known.hosts names)
			jsch.setKnownHosts(System.getProperty("sftp.known.hosts", "~/.ssh/known_hosts"));
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			jschSession.setConfig(config);
			// The keepalive interval is in milliseconds, so 30 unanswered probes at 6000 ms let
			// about 180 seconds of silence pass before JSch drops the session.
			jschSession.setServerAliveInterval(6000);
			jschSession.setServerAliveCountMax(30);
			jschSession.connect();

			// The channel can be opened only on a connected session, which is why the session
			// connect comes first.
			channelSftp = (ChannelSftp) jschSession.openChannel("sftp");
			channelSftp.connect();
			log.debug("sftp connection to host:{} created", host);
		} catch (JSchException e) {
			// Disconnects a session that connected before the channel failed, so the
			// IllegalStateException does not leave an open connection behind.
			if (jschSession != null && jschSession.isConnected())
				jschSession.disconnect();
			throw new IllegalStateException("initialize sftp client failed", e);
		}
	}

	/**
	 * Checks only the channel, not the session; the pool factory's validateObject relies on this.
	 */
	public boolean isConnected() {
		return channelSftp.isConnected();
	}

	public void close() {
		if (channelSftp.isConnected()) {
			channelSftp.disconnect();
		}

		if (jschSession.isConnected()) {
			jschSession.disconnect();
		}
	}

	/**
	 * Writes the remote file into the given stream; the caller owns that stream and must close it.
	 */
	public void get(String toLinuxPath, FileOutputStream fileOutputStream) throws SftpException {
		channelSftp.get(toLinuxPath, fileOutputStream);

	}

	public void cd(String srcDir) throws SftpException {
		channelSftp.cd(srcDir);
	}

	public String pwd() throws SftpException {
		return channelSftp.pwd();
	}

	public Collection<ChannelSftp.LsEntry> ls(String path) throws SftpException {
		return channelSftp.ls(path);
	}
	
	public SftpATTRS stat(String path) throws SftpException {
		return channelSftp.stat(path);
	}

	public void rmdir(String deleteDir) throws SftpException {
		channelSftp.rmdir(deleteDir);
	}

	public void rm(String delFileName) throws SftpException {
		channelSftp.rm(delFileName);
	}

	public SftpATTRS lstat(String lsPath) throws SftpException {
		return channelSftp.lstat(lsPath);
	}

}
