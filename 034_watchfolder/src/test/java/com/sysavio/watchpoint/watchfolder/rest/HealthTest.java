package com.sysavio.watchpoint.watchfolder.rest;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.watchpoint.watchfolder.core.ClusterManager;
import com.sysavio.watchpoint.watchfolder.main.WatchfolderMain;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

/**
 * GET /health on the started program: 200 with the member list while this node is in a cluster
 * with a master, 503 once it has left it.
 */
public class HealthTest {

    @Test
    public void reportsTheMasterAndUnavailableWithoutOne() throws Exception {
        writeConfiguration();
        WatchfolderMain.main(new String[0]);
        HttpServer server = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:0/"),
                new ResourceConfig(Health.class), false);
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/health");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            assertEquals(200, conn.getResponseCode());
            String body;
            try (InputStream in = conn.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            assertTrue(body, body.contains("master = true"));
            assertTrue(body, body.contains("[master] [this]"));

            ClusterManager.destroy();
            conn = (HttpURLConnection) url.openConnection();
            assertEquals(503, conn.getResponseCode());
        } finally {
            server.stop(0);
        }
    }
}
