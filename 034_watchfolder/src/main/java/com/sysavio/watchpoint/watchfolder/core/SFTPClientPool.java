/*
 * A commons-pool2 pool of SFTPClient connections built from FTPClientPoolConfig.
 */
package com.sysavio.watchpoint.watchfolder.core;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * 
 * pool for SFTPClient instances
 */
public class SFTPClientPool extends GenericObjectPool<SFTPClient> {
    public SFTPClientPool(BasePooledObjectFactory<SFTPClient> factory) {
        // Uses a minIdle of 2 when none is given.
        this(2, factory);
    }
    
    public SFTPClientPool(int minIdle, BasePooledObjectFactory<SFTPClient> clientFactory) {
        // minIdle is passed as both of the first two config arguments.
        super(clientFactory, 
            new FTPClientPoolConfig<SFTPClient>(minIdle, minIdle, 10, SFTPClientPool.class.getSimpleName()));
    }
}
