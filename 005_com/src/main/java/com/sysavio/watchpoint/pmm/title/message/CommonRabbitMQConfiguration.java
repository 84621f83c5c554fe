/*
 * Shared helpers for the RabbitMQ configuration classes: a queue argument map and a preset
 * listener container factory.
 */
package com.sysavio.watchpoint.pmm.title.message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;

public abstract class CommonRabbitMQConfiguration {

    /**
     * Builds a new map on each call and wraps it as unmodifiable, so the caller cannot change the
     * arguments after they are handed out.
     */
    protected Map<String, Object> getQueueArgs() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("durable", true);
        arguments.put("exclusive", false);
        arguments.put("autoDelete", false);

        arguments = Collections.unmodifiableMap(arguments);
        return arguments;
    }


    protected SimpleRabbitListenerContainerFactory newRabbitListenerContainerFactory(
        ConnectionFactory connectionFactory) {
        SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
        factory.setConnectionFactory(connectionFactory);
        factory.setMessageConverter(new Jackson2JsonMessageConverter());
        // The broker delivers up to 250 unacked messages to each consumer before it waits for
        // acks.
        factory.setPrefetchCount(250);
        // Messages whose listener throws are rejected without requeue, so they are not redelivered
        // in a loop.
        factory.setDefaultRequeueRejected(false);
        return factory;
    }

}
