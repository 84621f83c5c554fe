/* Stand-in for the platform's RabbitMQ sender: publishes through a RabbitTemplate on a channel with
 * publisher confirms and waits for the broker's confirm. */
package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;
import com.ericsson.cms.neptune.rabbitmq.sender.support.SendProperties;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class MessageSender implements IMessageSender {

    private static final Logger LOG = Logger.getLogger(MessageSender.class);
    private static final long CONFIRM_TIMEOUT_MS = 10000L;

    private final RabbitTemplate template;

    public MessageSender(RabbitTemplate template) {
        this.template = template;
    }

    @Override
    public boolean sendWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter setter) {
        SendProperties properties = setter == null ? new SendProperties() : setter.set(new SendProperties());
        try {
            Boolean confirmed = template.invoke(ops -> {
                ops.convertAndSend(exchange, routingKey, message, m -> {
                    Map<String, Object> headers = properties.getHeaders();
                    if (headers != null) {
                        headers.forEach((k, v) -> m.getMessageProperties().setHeader(k, v));
                    }
                    return m;
                });
                return ops.waitForConfirms(CONFIRM_TIMEOUT_MS);
            });
            return Boolean.TRUE.equals(confirmed);
        } catch (RuntimeException e) {
            LOG.error("failed to send to exchange '" + exchange + "' routing key '" + routingKey + "'", e);
            return false;
        }
    }

    @Override
    public boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message,
            MessagePropertiesSetter setter, int retryCount, int retryInterval) {
        for (int i = 0; i <= retryCount; i++) {
            if (sendWithSyncConfirm(exchange, routingKey, message, setter)) {
                return true;
            }
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
