package com.sysavio.watchpoint.watchfolder.web;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.watchfolder.core.ClusterManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The watch folder in a servlet container as its web.xml starts it: the listener starts the
 * program and joins the cluster, and GET /health answers 200 with the member list while there is
 * a master, 503 once this node has left the cluster.
 */
public class WebStartTest {

    @Test
    public void servesHealthWithAndWithoutAMaster() throws Exception {
        writeConfiguration();
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext();
        webapp.setResourceBase(new File("../../034_watchfolder/src/main/webapp").getCanonicalPath());
        webapp.setContextPath("/");
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/health");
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
            server.stop();
        }
    }
}
