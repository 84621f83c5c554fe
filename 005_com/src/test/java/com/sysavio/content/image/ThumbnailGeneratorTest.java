/*
 * Sends a resize request for a title's thumbnails through the thumbnail generator and reads it
 * back from the RabbitMQ thumbnail queue. Class setup opens one broker connection that every test
 * shares, registers the producer with ServiceUtil and empties the queue. The test calls the
 * generator, polls the queue with receive and parses the JSON body. Teardown removes the producer
 * and closes the connection.
 */
package com.sysavio.content.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.title.message.IThumbnailGeneratorProducer;
import com.sysavio.watchpoint.pmm.title.message.ThumbnailGeneratorConfiguration;
import com.sysavio.watchpoint.pmm.title.message.ThumbnailGeneratorProducer;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Thumbnails of a title are asked for with a resize message on RabbitMQ: the generator hands the
 * title's images to the thumbnail producer, as TitleActivator registers it, and the message lands
 * in the thumbnail queue. Skipped when no broker answers at localhost:5672.
 */
public class ThumbnailGeneratorTest {

    /**
     * Shared by setup, receive and teardown; it stays null when the broker refuses the connection.
     */
    private static Connection connection;

    @BeforeClass
    public static void startProducer() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try {
            connection = factory.newConnection();
        } catch (Exception e) {
            // A refused connection makes the whole class skipped rather than failed;
            // ConnectionFactory uses port 5672 because no port is set.
            Assume.assumeNoException("RabbitMQ does not answer at localhost:5672", e);
        }
        ServiceUtil.addService(new ThumbnailGeneratorProducer(
                new RabbitMQService(null, new Class[] {ThumbnailGeneratorConfiguration.class})));
        // left-overs of an earlier run (the queue is declared with the first message sent)
        Channel channel = connection.createChannel();
        try {
            // Purging a queue that does not exist yet makes the broker close the channel and the
            // call throw IOException, which is swallowed below; close is reached only when the
            // purge worked.
            channel.queuePurge(ThumbnailGeneratorConfiguration.THUMBNAIL_GENERATOR_QUEUE);
            channel.close();
        } catch (java.io.IOException notDeclaredYet) {
            // the broker closed the channel: there is nothing to purge
        }
    }

    @AfterClass
    public static void stopProducer() throws Exception {
        // JUnit runs this even when setup skipped the class; connection is then null and no
        // producer was added.
        if (connection != null) {
            ServiceUtil.removeService(IThumbnailGeneratorProducer.class);
            connection.close();
        }
    }

    @Test
    public void titleThumbnailsAreAskedForOnTheQueue() throws Exception {
        Item boxCover = new Item(7L);
        boxCover.setType(Item.ItemType.BOXCOVER);
        GenerateThumbnailResult result = new GenerateThumbnailResult(boxCover, "/content/box.jpg");
        result.setThumbnailPath("/content/box_thumb.png");

        // The arguments are 120, 90 and "png"; the message's preferredHeight is expected to carry
        // the first one, and imageProps is keyed by each result's source path.
        new ThumbnailGenerator(120, 90, "png").generateTitleThumbnails(42L, Collections.singletonList(result));

        JsonNode message = new ObjectMapper().readTree(receive());
        assertEquals(42L, message.get("titleId").asLong());
        assertEquals(120, message.get("preferredHeight").asInt());
        JsonNode image = message.get("imageProps").get("/content/box.jpg");
        assertNotNull(image);
        assertEquals("/content/box_thumb.png", image.get("thumbnailPath").asText());
    }

    private static byte[] receive() throws Exception {
        try (Channel channel = connection.createChannel()) {
            // Polls up to 50 times with 100 ms pauses, about five seconds in all; basicGet with
            // auto-ack removes the message it returns.
            for (int i = 0; i < 50; i++) {
                GetResponse response = channel.basicGet(ThumbnailGeneratorConfiguration.THUMBNAIL_GENERATOR_QUEUE, true);
                if (response != null) {
                    return response.getBody();
                }
                Thread.sleep(100);
            }
        }
        throw new AssertionError("no resize message arrived");
    }
}
