/*
 * Declares the RabbitMQ topology and listener setup for aggregate distribution status messages. A
 * fanout exchange feeds the event queue, while the trigger queue has no binding and is reached by
 * name through the default exchange. Both queues use the same unmodifiable argument map. The
 * listener factory named here is the one both consumer listeners use, with manual acks, a large
 * prefetch and no requeue of rejected messages.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.rabbitmq.spring.rabbit.RabbitMQComponentArguments;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Declarable;
import org.springframework.amqp.core.Declarables;
import org.springframework.amqp.core.Exchange;
import org.springframework.amqp.core.ExchangeBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@EnableRabbit
@Configuration
@ComponentScan
public class AggregateDistributionStatusConfiguration {

	/**
	 * No binding is declared for this queue; the producer sends to it with an empty exchange name
	 * and this queue name as routing key.
	 */
	public static final String AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE = "cms.queue.aggregate.distribution.status.trigger";
	public static final String AGGREGATE_DISTRIBUTION_STATUS_EVENT_QUEUE = "cms.queue.aggregate.distribution.status";
	public static final String AGGREGATE_DISTRIBUTION_STATUS_EVENT_EXCHANGE = "cms.exchange.aggregate.distribution.status";
	
	@Bean
	public Declarables aggregateDistributionStatusDeclarables() {
		
		Exchange aggregateDistributionStatusExchange = ExchangeBuilder.fanoutExchange(AGGREGATE_DISTRIBUTION_STATUS_EVENT_EXCHANGE).build();
		
		Map<String, Object> arguments = getQueueArgs();
		Queue aggregateDistributionStatusQueue = QueueBuilder.durable(AGGREGATE_DISTRIBUTION_STATUS_EVENT_QUEUE).withArguments(arguments).build();
		Queue aggregateDistributionStatusTriggerQueue = QueueBuilder.durable(AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE).withArguments(arguments).build();		
		
		// A fanout exchange ignores routing keys, so the empty key has no effect on delivery.
		Binding binding	= BindingBuilder.bind(aggregateDistributionStatusQueue).to(aggregateDistributionStatusExchange).with("").noargs();
						
		// Spring AMQP's RabbitAdmin, when one is present, declares every element of a Declarables
		// bean on the broker.
		return new Declarables(new Declarable[] {aggregateDistributionStatusExchange,
							   aggregateDistributionStatusQueue,
							   aggregateDistributionStatusTriggerQueue,
							   binding});		
	}	

	@Bean(name = "aggregateDistributionStatusRabbitListenerContainerFactory")
	public SimpleRabbitListenerContainerFactory aggregateDistributionStatusRabbitListenerContainerFactory(ConnectionFactory connectionFactory,
	                                                                                                      RabbitTemplate rabbitTemplate) {		
		// The Jackson converter set in the helper is replaced here by the template's converter, so
		// listeners decode messages the same way the template encodes them.
		SimpleRabbitListenerContainerFactory factory = newAggregateDistributionStatusRabbitListenerContainerFactory(connectionFactory);
		factory.setMessageConverter(rabbitTemplate.getMessageConverter());
		return factory;
	}
	
	@Bean
	public RabbitMQComponentArguments rabbitMQComponentArguments(){
		
		RabbitMQComponentArguments arguments = new RabbitMQComponentArguments();		
		arguments.setConnectionName("aggregate-distribution-status");		
		return arguments;
	}
	
	@Bean 
	public AggregateDistributionStatusConsumer aggregateDistributionStatusConsumer(){
		
		return new AggregateDistributionStatusConsumer();
	}

	private static Map<String, Object> getQueueArgs() {
		
		Map<String, Object> arguments = new HashMap<String, Object>();
		// These entries go into the queue's declare arguments map; durability itself comes from
		// QueueBuilder.durable.
		arguments.put("durable", true);
		arguments.put("exclusive", false);
		arguments.put("autoDelete", false);
		// Made unmodifiable because the same map instance is shared by both queues.
		arguments = Collections.unmodifiableMap(arguments);
		
		return arguments;
	}

	private SimpleRabbitListenerContainerFactory newAggregateDistributionStatusRabbitListenerContainerFactory(ConnectionFactory connectionFactory) {		
		
		SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();		
		factory.setConnectionFactory(connectionFactory);
		factory.setMessageConverter(new Jackson2JsonMessageConverter());
		// Up to 10000 unacked messages per consumer; this matters because the event listener holds
		// messages unacked until the scheduler forwards them.
		factory.setPrefetchCount(10000); 
		// Messages whose listener throws are not put back on the queue, so a malformed body is not
		// redelivered in a loop.
		factory.setDefaultRequeueRejected(false);
		
		return factory;
	}	
	
}
