/*
 * Declares the resource-status topology: one direct exchange, one durable queue using the parent
 * class's queue arguments, and a binding with an empty routing key. Anything published to the
 * exchange with key "" lands in the queue that WorkflowResourceStatusEventConsumer reads.
 */
package com.sysavio.watchpoint.pmm.title.message;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Exchange;
import org.springframework.amqp.core.ExchangeBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Function Description: Add Queue and exchange to cluster.
 */

@Configuration
public class WorkflowResourceStatusMQConfiguration extends CommonRabbitMQConfiguration {
    static final String WORKFLOW_RESOURCE_STATUS_QUEUE_NAME = "cms.queue.resource.status";
    static final String WORKFLOW_RESOURCE_STATUS_QUEUE_EXCHANGE = "cms.exchange.resource.status";

    @Bean
    public Declarables workflowResourceStatusQueueDeclarable() {
        Exchange workflowResourceStatusExchange = ExchangeBuilder.directExchange(WORKFLOW_RESOURCE_STATUS_QUEUE_EXCHANGE).build();
        Queue workflowResourceStatusQueue = QueueBuilder.durable(WORKFLOW_RESOURCE_STATUS_QUEUE_NAME)
                .withArguments(getQueueArgs()).build();
        Binding binding = BindingBuilder.bind(workflowResourceStatusQueue).to(workflowResourceStatusExchange).with("").noargs();
        return new Declarables(new Declarable[] {workflowResourceStatusQueue, workflowResourceStatusExchange, binding});
    }
}
