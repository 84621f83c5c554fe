/*
 * Declares the broker objects and the listener container settings used for aggregate distribution
 * status messaging. Status events published to a fanout exchange reach the durable event queue
 * through its binding. The trigger queue has no binding and is reached by sending to the default
 * exchange with the queue name as the routing key. The listener factory configures the
 * @RabbitListener methods in AggregateDistributionStatusConsumer.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQServiceArguments;

import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Exchange;
import org.springframework.amqp.core.ExchangeBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class AggregateDistributionStatusConfiguration extends CommonRabbitMQConfiguration {

    public static final String AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE = "cms.queue.aggregate.distribution.status.trigger";
    public static final String AGGREGATE_DISTRIBUTION_STATUS_EVENT_QUEUE = "cms.queue.aggregate.distribution.status";
    public static final String AGGREGATE_DISTRIBUTION_STATUS_EVENT_EXCHANGE = "cms.exchange.aggregate.distribution.status";

    @Bean
    public Declarables aggregateDistributionStatusDeclarables() {
        // A fanout exchange delivers every message to all bound queues whatever the routing key,
        // so the empty key in the binding below has no effect on routing.
        Exchange aggregateDistributionStatusExchange = ExchangeBuilder.fanoutExchange(AGGREGATE_DISTRIBUTION_STATUS_EVENT_EXCHANGE).build();
        Map<String, Object> arguments = getQueueArgs();
        // Both queues get the same argument map from getQueueArgs.
        Queue aggregateDistributionStatusQueue = QueueBuilder.durable(AGGREGATE_DISTRIBUTION_STATUS_EVENT_QUEUE).withArguments(arguments).build();
        Queue aggregateDistributionStatusTriggerQueue = QueueBuilder.durable(AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE).withArguments(arguments).build();
        Binding binding = BindingBuilder.bind(aggregateDistributionStatusQueue).to(aggregateDistributionStatusExchange).with("").noargs();
        // The exchange, both queues and the binding are grouped in one Declarables bean so they
        // are declared on the broker as a set.
        return new Declarables(new Declarable[]{aggregateDistributionStatusExchange, aggregateDistributionStatusQueue, aggregateDistributionStatusTriggerQueue, binding});
    }

    @Bean(name = "rabbitListenerContainerFactory")
    public SimpleRabbitListenerContainerFactory defaultRabbitListenerContainerFactory(ConnectionFactory connectionFactory, RabbitTemplate rabbitTemplate) {
        SimpleRabbitListenerContainerFactory factory = newRabbitListenerContainerFactory(connectionFactory);
        // Replaces the JSON converter set by newRabbitListenerContainerFactory with the template's
        // converter, so listeners decode with the same converter the template sends with.
        factory.setMessageConverter(rabbitTemplate.getMessageConverter());
        return factory;
    }

    /**
     * Properties for the Neptune RabbitMQ connection management services
     */
    @Bean
    public RabbitMQServiceArguments rabbitMQComponentArguments() {
        RabbitMQServiceArguments arguments = new RabbitMQServiceArguments();
        // The connection name handed to the RabbitMQ connection services.
        arguments.setConnectionName("metadata-manager");
        return arguments;
    }

}
