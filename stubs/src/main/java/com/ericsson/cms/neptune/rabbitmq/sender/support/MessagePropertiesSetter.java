/* Stand-in for the platform's hook that sets the properties of a message before it is sent. */
package com.ericsson.cms.neptune.rabbitmq.sender.support;

@FunctionalInterface
public interface MessagePropertiesSetter {

    SendProperties set(SendProperties properties);
}
