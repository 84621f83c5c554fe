/* Stand-in for the properties of a message to send (see MessagePropertiesSetter): its AMQP headers. */
package com.ericsson.cms.neptune.rabbitmq.sender.support;

import java.util.Map;

public class SendProperties {

    private Map<String, Object> headers;

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }
}
