/* Stand-in for the workflow engine's message producer (outside product): publishes each workflow
 * creation message as XML to a RabbitMQ queue with the served RabbitMQ client. Settings (system
 * properties): rabbitmq.host (localhost), rabbitmq.port (5672), rabbitmq.username and
 * rabbitmq.password (guest), workflow.creation.queue (workflow.creation). */
package com.sysavio.workflow.message.producer;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.log4j.Logger;

public class WorkflowCreationMessageDispatcher implements com.sysavio.workflow.core.service.Service {
    private static final Logger logger = Logger.getLogger(WorkflowCreationMessageDispatcher.class);
    private static final WorkflowCreationMessageDispatcher INSTANCE = new WorkflowCreationMessageDispatcher();

    private Connection connection;
    private Channel channel;
    private long timeout = 10000L;

    public static WorkflowCreationMessageDispatcher getInstance() {
        return INSTANCE;
    }

    public static String getQueueName() {
        return System.getProperty("workflow.creation.queue", "workflow.creation");
    }

    /** The name the CMS registers the dispatcher under (see MessageProducerActivator). */
    public String getServiceName() {
        return "com.sysavio.workflow.message.producer.CreationMessageDispatcher";
    }

    /** Connects with the current timeout (see start(long)). */
    public void start() {
        start(timeout);
    }

    /** Connects to RabbitMQ; a failure is logged and the connection is tried again on the next send. */
    public synchronized void start(long timeout) {
        this.timeout = timeout;
        try {
            connect();
        } catch (Exception e) {
            logger.error("Cannot connect to RabbitMQ, will retry when a message is sent", e);
        }
    }

    public synchronized void stop() {
        try {
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        } catch (Exception e) {
            logger.warn("Error closing the RabbitMQ connection", e);
        } finally {
            connection = null;
            channel = null;
        }
    }

    public static String send(ComponentType componentType, WorkflowMessage message) throws Exception {
        return getInstance().sendCreationMessage(componentType, message);
    }

    /** Publishes the message and returns the id it was given. */
    public synchronized String sendCreationMessage(ComponentType componentType, WorkflowMessage message) throws Exception {
        if (channel == null || !channel.isOpen()) {
            connect();
        }
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer()
                .transform(new DOMSource(Marshaller.newMarshaller().marshal(message)), new StreamResult(xml));
        String id = UUID.randomUUID().toString();
        AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
                .messageId(id)
                .contentType("text/xml")
                .deliveryMode(2)
                .headers(Collections.singletonMap("componentType", (Object) componentType.name()))
                .build();
        channel.basicPublish("", getQueueName(), props, xml.toString().getBytes(StandardCharsets.UTF_8));
        logger.debug("Sent workflow message " + id + " to queue " + getQueueName());
        return id;
    }

    private void connect() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(System.getProperty("rabbitmq.host", "localhost"));
        factory.setPort(Integer.getInteger("rabbitmq.port", 5672));
        factory.setUsername(System.getProperty("rabbitmq.username", "guest"));
        factory.setPassword(System.getProperty("rabbitmq.password", "guest"));
        factory.setConnectionTimeout((int) timeout);
        factory.setAutomaticRecoveryEnabled(true);
        connection = factory.newConnection("watchfolder");
        channel = connection.createChannel();
        channel.queueDeclare(getQueueName(), true, false, false, null);
        logger.info("Connected to RabbitMQ " + factory.getHost() + ":" + factory.getPort());
    }
}
