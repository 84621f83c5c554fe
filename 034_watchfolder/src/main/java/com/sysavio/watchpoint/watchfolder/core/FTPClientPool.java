/*
 * Pool of FTP clients built by the given factory, using fixed limits from FTPClientPoolConfig.
 */
package com.sysavio.watchpoint.watchfolder.core;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;

public class FTPClientPool
    extends GenericObjectPool<FTPClient> {

  public FTPClientPool(BasePooledObjectFactory<FTPClient> factory) {
    // Without an explicit value, two idle clients are the minimum.
    this(2, factory);
  }

  public FTPClientPool(int minIdle, BasePooledObjectFactory<FTPClient> clientFactory) {
    // The same value is used as both minIdle and maxIdle, and at most 10 clients exist at once.
    super(clientFactory, new FTPClientPoolConfig<>(minIdle, minIdle, 10, FTPClientPool.class.getSimpleName()));
  }

}
