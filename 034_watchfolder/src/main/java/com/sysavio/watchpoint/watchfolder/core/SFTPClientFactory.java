/*
 * Builds SFTPClient instances for a commons-pool2 pool from connection settings fixed at
 * construction. Its methods open a live connection for each new pooled object, close it when the
 * pool destroys the object, and report whether its channel is still connected.
 */
package com.sysavio.watchpoint.watchfolder.core;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Factory creating pooled SFTPClient instances.
 *
 */
public class SFTPClientFactory extends BasePooledObjectFactory<SFTPClient> {

    private final String host;
    private final String user;
    private final String passwd;    
    private final String privateKeyPath;
    private final String passphrase;
    
	public SFTPClientFactory(String host, String user, String passwd, String privateKeyPath, String passphrase) {
        this.host = host;
        this.user = user;
        this.passwd = passwd;
        this.privateKeyPath = privateKeyPath;
        this.passphrase = passphrase;
	}

	@Override
	public SFTPClient create() throws Exception {
		// Each call opens a new connection, and a connection failure reaches the pool as the
		// client's IllegalStateException.
		return new SFTPClient(host, user, passwd, privateKeyPath, passphrase);
	}

	@Override
	public PooledObject<SFTPClient> wrap(SFTPClient obj) {
		return new DefaultPooledObject<SFTPClient>(obj);
	}

    public void destroyObject(PooledObject<SFTPClient> sftpPooled) {
        // A null wrapper is ignored, so there is nothing to close.
        if(sftpPooled == null) {
            return;
        }

        SFTPClient sftpClient = sftpPooled.getObject();
        sftpClient.close();
    }

    public boolean validateObject(PooledObject<SFTPClient> sftpPooled){
        return sftpPooled.getObject().isConnected();
    }

}
