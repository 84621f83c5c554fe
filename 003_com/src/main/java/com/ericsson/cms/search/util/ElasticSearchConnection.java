/*
 * Wraps a CmsTransportClient built from a configuration file and exposes its Elasticsearch
 * TransportClient and timeout settings. It also runs caller-supplied commands, each of which
 * receives this connection. runCommandOnce makes a single attempt, while runCommandHA repeats
 * failing attempts with one-second pauses, bounded by the write timeout and by thread
 * interruption.
 */
package com.ericsson.cms.search.util;

import com.ericsson.neptune.es.CmsTransportClient;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.elasticsearch.client.transport.TransportClient;

public class ElasticSearchConnection {
    private static Logger logger = Logger.getLogger(ElasticSearchConnection.class);
    private CmsTransportClient client;
    
    public ElasticSearchConnection(final String configFile) {
        logger.info("Creating ElasticSearch connection...");
        client = new CmsTransportClient(configFile);
    }
    
    public void close() {
        // Failures while closing are logged and swallowed, so close never throws.
        try {
            client.close();
        } catch (Exception ex) {
            logger.error(ex);
        }
    }
    
    public long getWriteTimeoutMs() {
        return client.getSettings().getWriteTimeoutMs();
    }
    
    public long getReadTimeoutMs() {
        return client.getSettings().getReadTimeoutMs();
    }
    
    public TransportClient getTransportClient() {
        return client.getTransportClient();
    }
    
    /**
     * Interruption is logged and the interrupt flag is restored.
     */
    private void sleep() {
        try {
            TimeUnit.SECONDS.sleep(1);
        } catch (Exception ex) {
            logger.error(ex);
            if (ex instanceof InterruptedException) {
                // Restoring the flag lets the loop condition in runCommandHA see the interrupt and
                // stop retrying.
                Thread.currentThread().interrupt();
            }
        }
    }
    
    public static interface Command {
        public boolean run(ElasticSearchConnection client);
    }
    
    public static interface CommandResults {
        public boolean wasSuccessful();
    }
    
    public static interface CommandWithResults<A extends CommandResults> {
        public A run(ElasticSearchConnection client);
    }
    
    public boolean runCommandOnce(final Command cmd) {
        return cmd.run(this);
    }
    
    // Retries the command once a second until it succeeds or the write timeout has passed.
    public boolean runCommandHA(final Command cmd) {
        final long t1 = System.currentTimeMillis();
        long t2;
        // The do-while makes at least one attempt, even with a zero or negative write timeout.
        do {
            if (cmd.run(this)) {
                return true;
            }
            sleep();
            t2 = System.currentTimeMillis();
        } while (t2 - t1 <= getWriteTimeoutMs() && !Thread.currentThread().isInterrupted());
        return false;
    }
    
}
