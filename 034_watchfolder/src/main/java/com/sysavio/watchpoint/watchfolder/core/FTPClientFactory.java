/*
 * Creates, checks and closes pooled FTP clients for one host and account. create connects, checks
 * the server's greeting reply, logs in and switches to local passive mode, disconnecting before it
 * throws on any failure. The pool calls validateObject to test an idle client with a NOOP and
 * destroyObject to log out and close it.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTPClientFactory
    extends BasePooledObjectFactory<FTPClient> {

  private static final Logger log = LoggerFactory.getLogger(FTPClientFactory.class);
  private final FTPConfigurationManager fcm = FTPConfigurationManager.getInstance();

  private final String host;
  private final int port;
  private final String user;
  private final String passwd;

  public FTPClientFactory(String host, String user, String passwd) {
    // Defaults to port 21, the standard FTP control port.
    this(host, 21, user, passwd);
  }

  public FTPClientFactory(String host, int port, String user, String passwd) {
    this.host = host;
    this.port = port;
    this.user = user;
    this.passwd = passwd;
  }


  @Override
  public FTPClient create() throws Exception {
    log.debug("Attempting to connect on {}:{}",host, port);
    FTPClient client = new FTPClient();
    // A value of zero or less leaves the library default in place. The keep-alive idle timeout is
    // passed as configured, in seconds, while the reply timeout is converted to milliseconds: 5
    // becomes 5000.
    if (fcm.getftpKeepAliveTimeout() > 0) {
      client.setControlKeepAliveTimeout(fcm.getftpKeepAliveTimeout());
    }
    if (fcm.getftpKeepAliveReplyTimeout() > 0) {
      client.setControlKeepAliveReplyTimeout(fcm.getftpKeepAliveReplyTimeout() * 1000);
    }
    client.connect(host, port);
    // Disconnecting before throwing closes the socket, and the pool sees the failure as an
    // exception from create.
    if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
        String reply = client.getReplyString();
        client.disconnect();
        throw new IOException("It was not possible to connect to " + host + ": " + reply);
    }
    log.debug("Logging on {}:{} with user: {}", host, port, user);
    boolean successfulLogin = client.login(user, passwd);
    if (!successfulLogin) {
      client.disconnect();
      throw new IOException(String
          .format("Invalid login on %s:%d for user %s.", host, port, user));
    }
    log.debug("Entering local passive mode.");
    // In local passive mode the client opens the data connections itself. Remote verification is
    // then turned off, so a data connection to a host other than the control host is allowed.
    client.enterLocalPassiveMode();
    client.setRemoteVerificationEnabled(false);
    log.debug("Successfully Connected to {}:{}.", host, port);
    return client;
  }

  @Override
  public PooledObject<FTPClient> wrap(FTPClient obj) {
    return new DefaultPooledObject<>(obj);
  }

  /**
   * Logout and disconnect are done separately, so the socket is still closed when logout fails.
   */
  @Override
  public void destroyObject(PooledObject<FTPClient> ftpPooled) {
    if (ftpPooled == null) {
      return;
    }

    FTPClient ftpClient = ftpPooled.getObject();
    try {
      ftpClient.logout();
    } catch (IOException io) {
      log.error("ftp client logout failed.", io);
    } finally {
      try {
        if (ftpClient.isConnected()) {
          ftpClient.disconnect();
        }
      } catch (IOException io) {
        log.error("close ftp client failed.", io);
      }
    }
  }

  @Override
  public boolean validateObject(PooledObject<FTPClient> ftpPooled) {
    try {
      FTPClient ftpClient = ftpPooled.getObject();
      // Returns false when the NOOP reply is not positive or an IOException occurs, and the pool
      // then drops the client.
      return ftpClient.sendNoOp();
    } catch (IOException e) {
      log.warn("failed to validate client:{}", e.getMessage());
    }
    return false;
  }

}
