/*
 * Runs a local HTTP server in place of the adaptor service and points the router's URL property at
 * it. The handler keeps the last request body in received and answers with the fixed SOAP envelope
 * REPLY. The tests then check what was posted and what came back. The server and the property are
 * set once for the class, and the server stops after all the tests.
 */
package com.sysavio.watchpoint.routing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

/**
 * SoapRouter wraps a workflow message in a SOAP envelope, posts it to the adaptor service that the
 * setting names, and hands back the reply.
 */
public class SoapRouterTest {

    private static final String REPLY = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soapenv:Body><ack>received</ack></soapenv:Body></soapenv:Envelope>";

    private static HttpServer server;

    /**
     * Written on the server's handler thread and read on the test thread, hence volatile; null
     * means no request reached the server.
     */
    private static volatile String received;

    @BeforeClass
    public static void startAdaptorService() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/workflow/services/AdaptorService", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1 at the end of the body.
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                received = new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
            byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            // The length passed is the exact byte count of the reply, so the reply is sent with a
            // fixed Content-Length.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Set only after start(), once the chosen port is known.
        System.setProperty("cms.workflow.adaptorService.url",
                "http://localhost:" + server.getAddress().getPort() + "/workflow/services/AdaptorService");
    }

    @AfterClass
    public static void stopAdaptorService() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    @Test
    public void postsTheMessageAsSoapAndReturnsTheReply() throws Exception {
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage("CM0109");
        message.setCommand(new WPCLCommand("task-complete"));
        message.putValue("fileAssetIds", "7,9");
        // The router receives the WPCL form of the control message, not the workflow message
        // itself.
        IMessage wpcl = new WPCLConverter().convert(message);

        IMessage reply = new SoapRouter().send(wpcl);

        // The posted body must hold a SOAP body along with the command name and the fileAssetIds
        // value.
        assertTrue(received, received.contains("soapenv:Body"));
        assertTrue(received, received.contains("task-complete"));
        assertTrue(received, received.contains("7,9"));
        assertTrue(reply.getPayload().getContent(), reply.getPayload().getContent().contains("<ack>received</ack>"));
    }

    @Test
    public void aMessageThatIsNoWorkflowMessageIsNotSent() {
        // Cleared first, so a body left by the other test cannot pass the null check.
        received = null;
        try {
            // A plain string payload that is not XML must raise CommunicationException before
            // anything is posted.
            new SoapRouter().send(new MessageImpl(new StringPayload("not xml")));
            fail("expected CommunicationException");
        } catch (CommunicationException e) {
            assertTrue(received == null);
        }
    }
}
