package com.sysavio.watchpoint.watchfolder;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Writes the watch folder configuration where the program reads it (/watchfolder.xml at the root
 * of the classpath, here the test classes, which come before the shipped one) and reads the
 * workflow messages the processes publish on RabbitMQ.
 */
public final class WatchfolderTestSupport {

    private WatchfolderTestSupport() {
    }

    /** A directory entry of watchfolder.xml; params are name, value pairs; extra is raw XML. */
    public static String directory(String path, String filter, String processClass, String extra, String... params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<directory path=\"").append(path).append("\">")
          .append("<filter>").append(filter).append("</filter>")
          .append("<frequency>1</frequency><threads>2</threads><events>create</events>")
          .append(extra == null ? "" : extra)
          .append("<process><class>").append(processClass).append("</class><parameterList>");
        for (int i = 0; i < params.length; i += 2) {
            sb.append("<parameter name=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\"/>");
        }
        return sb.append("</parameterList></process></directory>").toString();
    }

    public static void writeConfiguration(String... directories) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<watchfolder><directories>");
        for (String d : directories) {
            sb.append(d);
        }
        sb.append("</directories></watchfolder>");
        Files.write(classpathRoot().resolve("watchfolder.xml"), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Path classpathRoot() {
        try {
            return Paths.get(WatchfolderTestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static File newFolder(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    public static void waitFor(long timeoutMs, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    private static Channel channel;

    private static synchronized Channel channel() throws Exception {
        if (channel == null) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost("localhost");
            Connection connection = factory.newConnection();
            channel = connection.createChannel();
            channel.queueDeclare(WorkflowCreationMessageDispatcher.getQueueName(), true, false, false, null);
        }
        return channel;
    }

    /** Starts the watch folder and its message dispatcher as the program does, with an empty queue. */
    public static void startWatchfolder() throws Exception {
        // a queue of this test JVM, so that runs side by side do not take each other's messages
        System.setProperty("workflow.creation.queue", "workflow.creation.test." + java.util.UUID.randomUUID());
        purgeMessages();
        WorkflowCreationMessageDispatcher.getInstance().start(10000L);
        com.sysavio.watchpoint.watchfolder.core.WatchFolderManager.getInstance().initialize();
    }

    public static void stopWatchfolder() throws Exception {
        com.sysavio.watchpoint.watchfolder.core.WatchFolderManager.getInstance().shutdown();
        WorkflowCreationMessageDispatcher.getInstance().stop();
        channel().queueDelete(WorkflowCreationMessageDispatcher.getQueueName());
    }

    /** Drops the workflow messages left on the queue. */
    public static void purgeMessages() throws Exception {
        channel().queuePurge(WorkflowCreationMessageDispatcher.getQueueName());
    }

    private static final java.util.List<String> messages = new java.util.ArrayList<>();

    /**
     * The workflow message (as XML) whose text contains all the given texts, or null after the
     * timeout; messages read from the queue are kept for the next calls.
     */
    public static synchronized String message(long timeoutMs, String... containing) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (String body : messages) {
                boolean all = true;
                for (String c : containing) {
                    all &= body.contains(c);
                }
                if (all) {
                    messages.remove(body);
                    return body;
                }
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            GetResponse response = channel().basicGet(WorkflowCreationMessageDispatcher.getQueueName(), true);
            if (response == null) {
                Thread.sleep(100);
            } else {
                messages.add(new String(response.getBody(), StandardCharsets.UTF_8));
            }
        }
    }

    /** The value of a payload parameter of a workflow message. */
    public static String value(String message, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("<Parameter[^>]* Name=\"" + java.util.regex.Pattern.quote(name) + "\"[^>]*>\\s*<Value>([^<]*)</Value>")
                .matcher(message);
        return m.find() ? m.group(1) : null;
    }

    /** The type of a workflow message (notification, control, nack). */
    public static String type(String message) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Type=\"(\\w+)\"").matcher(message);
        return m.find() ? m.group(1) : null;
    }

    /** An ADI 1.1 package with one title holding one content asset. */
    public static String adi(String packageId, String assetClass, String contentFile) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ADI><Metadata>"
                + "<AMS Provider=\"prov\" Product=\"MOD\" Asset_Name=\"" + packageId + "\" Description=\"Brief " + packageId
                + "\" Provider_ID=\"prov.com\" Asset_ID=\"" + packageId + "\" Asset_Class=\"package\"/></Metadata>"
                + "<Asset><Metadata><AMS Provider_ID=\"prov.com\" Asset_ID=\"T" + packageId + "\" Asset_Class=\"title\"/>"
                + "<App_Data App=\"MOD\" Name=\"Run_Time\" Value=\"00:10:00\"/></Metadata>"
                + "<Asset><Metadata><AMS Provider_ID=\"prov.com\" Asset_ID=\"C" + packageId + "\" Asset_Class=\"" + assetClass + "\"/></Metadata>"
                + "<Content Value=\"" + contentFile + "\"/></Asset></Asset></ADI>";
    }

    /** Writes files (name, content pairs) into a new folder of staging, then moves it into target. */
    public static File dropFolder(File staging, File target, String name, String... files) throws IOException {
        File dir = newFolder(staging, name);
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        File moved = new File(target, name);
        Files.move(dir.toPath(), moved.toPath());
        return moved;
    }

    /** Writes a file in staging, then moves it into target. */
    public static File dropFile(File staging, File target, String name, byte[] content) throws IOException {
        File f = new File(staging, name);
        Files.write(f.toPath(), content);
        File moved = new File(target, name);
        Files.move(f.toPath(), moved.toPath());
        return moved;
    }

    /** A tar archive of files (name, content pairs). */
    public static byte[] tar(String... files) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (org.apache.tools.tar.TarOutputStream out = new org.apache.tools.tar.TarOutputStream(bytes)) {
            for (int i = 0; i < files.length; i += 2) {
                byte[] data = files[i + 1].getBytes(StandardCharsets.UTF_8);
                org.apache.tools.tar.TarEntry entry = new org.apache.tools.tar.TarEntry(files[i]);
                entry.setSize(data.length);
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
