/* Stand-in for the platform's Elasticsearch settings, read from a properties file:
 * es.cluster.name (elasticsearch), es.hosts (localhost:9300, comma separated), es.index.prefix (cms),
 * es.write.timeout.ms (30000), es.read.timeout.ms (30000), es.bulk.period.sec (1),
 * es.bulk.actions (1000). */
package com.ericsson.neptune.es;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ESSettings {

    private final Properties props = new Properties();

    public ESSettings(String configFile) {
        try (InputStream in = new FileInputStream(configFile)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read Elasticsearch settings " + configFile, e);
        }
    }

    public String getClusterName() {
        return props.getProperty("es.cluster.name", "elasticsearch");
    }

    public String[] getHosts() {
        return props.getProperty("es.hosts", "localhost:9300").split(",");
    }

    public long getWriteTimeoutMs() {
        return Long.parseLong(props.getProperty("es.write.timeout.ms", "30000"));
    }

    public long getReadTimeoutMs() {
        return Long.parseLong(props.getProperty("es.read.timeout.ms", "30000"));
    }

    public int getBulkPeriodSec() {
        return Integer.parseInt(props.getProperty("es.bulk.period.sec", "1"));
    }

    public int getBulkActions() {
        return Integer.parseInt(props.getProperty("es.bulk.actions", "1000"));
    }

    public String getProperty(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }
}
