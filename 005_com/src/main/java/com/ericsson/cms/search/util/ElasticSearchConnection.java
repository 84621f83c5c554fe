/*
 * Keeps one process-wide Elasticsearch transport client, created on the first getInstance call
 * from a fixed properties file. Commands are callbacks that receive the connection and report
 * success. runCommandOnce tries a command once, and runCommandHA retries it with one-second pauses
 * until it succeeds, the thread is interrupted or the write timeout has passed.
 */
package com.ericsson.cms.search.util;

import com.ericsson.neptune.es.CmsTransportClient;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.elasticsearch.client.transport.TransportClient;

public class ElasticSearchConnection {

    private static final Logger logger = new TitleWoContextLogger( Logger.getLogger(ElasticSearchConnection.class) );
    
    private final CmsTransportClient client;
    
    private static final String CONFIG_FILE = "/opt/sysavio/cms/conf/contentMgmt/ElasticSearch.properties"; 
    
    public CmsTransportClient getClient() {
        return this.client;
    }
	
    /**
     * JVM class initialization creates the connection only when the holder is first used, and only
     * once, without explicit locking.
     */
    private static final class ElasticSearchConnectionHolder {
        static final ElasticSearchConnection CONNECTION = new ElasticSearchConnection(CONFIG_FILE);
    }
        
    public static interface Command {
        boolean run(ElasticSearchConnection esc);
    }
    
    public static interface CommandResults {
        boolean wasSuccessful();
    }
    
    public static ElasticSearchConnection getInstance() {
        return ElasticSearchConnection.ElasticSearchConnectionHolder.CONNECTION;
    }
    
    private ElasticSearchConnection(String configFile) {
        logger.info("Creating ElasticSearch connection...");
        this.client = new CmsTransportClient(configFile);
    }

    /**
     * Errors on close are logged, not thrown; getInstance still returns this same instance
     * afterwards.
     */
    public void close() {
        try {
            this.client.close();
        } catch (Exception ex) {
            logger.error(ex);
        }
    }
    
    public long getWriteTimeoutMs() {
        return this.client.getSettings().getWriteTimeoutMs();
    }
    
    public long getReadTimeoutMs() {
        return this.client.getSettings().getReadTimeoutMs();
    }
    
    public TransportClient getTransportClient() {
        return this.client.getTransportClient();
    }
    
    /**
     * Restores the interrupt flag after an interrupted sleep, so runCommandHA can see it and stop.
     */
    private void sleep() {
        try {
            TimeUnit.SECONDS.sleep(1);
        } catch (Exception ex) {
            logger.error(ex);
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }
    
    public boolean runCommandOnce(Command cmd) {
        return cmd.run( this );
    }
    
    /**
     * Example with a 3000 ms write timeout and a command that always fails: it runs at about 0, 1,
     * 2 and 3 s, and the elapsed time of about 4 s after the fourth pause ends the loop, so the
     * result is false after four tries. The time spent inside the command counts too, and the
     * timeout is read again on each pass.
     */
    public boolean runCommandHA(Command cmd) {
        
        long t2;
        long t1 = System.currentTimeMillis();
        do {
        	boolean ok = cmd.run( this );
        	if (ok) {
        		return true;
        	}
        	
        	sleep();
        	if (Thread.currentThread().isInterrupted()) {
        		return false;
        	}
        	t2 = System.currentTimeMillis();
        } while ((t2 - t1) <= this.getWriteTimeoutMs());
        
        return false;
    }
}
