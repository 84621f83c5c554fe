/* Stand-in for the platform's RabbitMQ connection arguments (a bean of the configuration classes). */
package com.ericsson.cms.neptune.rabbitmq.service;

public class RabbitMQServiceArguments {

    private String connectionName;

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }
}
