/* Stand-in for the platform's RabbitMQ sender interface (see MessageSender). */
package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;

public interface IMessageSender {

    boolean sendWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter setter);

    boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message,
            MessagePropertiesSetter setter, int retryCount, int retryInterval);
}
