/*
 * Fills the generic pool settings from four values: idle bounds, total limit, and the name prefix
 * for the pool's JMX registration.
 */
package com.sysavio.watchpoint.watchfolder.core;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class FTPClientPoolConfig<T>
    extends GenericObjectPoolConfig<T> {

  public FTPClientPoolConfig(int minIdle, int maxIdle, int maxTotal, String poolName) {
    setMinIdle(minIdle);
    setMaxIdle(maxIdle);
    setMaxTotal(maxTotal);
    setJmxNamePrefix(poolName);
  }
}
