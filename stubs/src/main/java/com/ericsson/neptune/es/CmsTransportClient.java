/* Stand-in for the platform's Elasticsearch client holder: an Elasticsearch 6.8 transport client to the
 * hosts named in the settings file (see ESSettings). */
package com.ericsson.neptune.es;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.transport.client.PreBuiltTransportClient;

public class CmsTransportClient {

    private final ESSettings settings;
    private final TransportClient client;

    public CmsTransportClient(String configFile) {
        this.settings = new ESSettings(configFile);
        TransportClient c = new PreBuiltTransportClient(
                Settings.builder().put("cluster.name", settings.getClusterName()).build());
        for (String host : settings.getHosts()) {
            String[] hp = host.trim().split(":");
            try {
                c.addTransportAddress(new TransportAddress(InetAddress.getByName(hp[0]),
                        hp.length > 1 ? Integer.parseInt(hp[1]) : 9300));
            } catch (UnknownHostException e) {
                c.close();
                throw new IllegalStateException("unknown Elasticsearch host " + host, e);
            }
        }
        this.client = c;
    }

    public TransportClient getTransportClient() {
        return client;
    }

    public ESSettings getSettings() {
        return settings;
    }

    public void close() {
        client.close();
    }
}
