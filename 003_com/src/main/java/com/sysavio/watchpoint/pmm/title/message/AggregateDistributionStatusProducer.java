/*
 * Publishes the two aggregate distribution status message kinds through a confirm-waiting sender.
 * start must run before any send, because it starts the RabbitMQ component and builds
 * messageSender from its template. Event messages go to the fanout exchange with body '<id>
 * <millis>'. Update messages go through the default exchange to the trigger queue with the bare id
 * as body. Both replace the message headers with an empty map and only log a failed send.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.rabbitmq.sender.INewMessageSender;
import com.ericsson.cms.neptune.rabbitmq.sender.NewMessageSender;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;
import com.ericsson.cms.neptune.rabbitmq.spring.RabbitMQComponentService;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class AggregateDistributionStatusProducer implements IAggregateDistributionStatusProducer {

	public static final Logger logger = LoggerFactory.getLogger(AggregateDistributionStatusProducer.class);	
	private RabbitMQComponentService service;
	private INewMessageSender messageSender;	
	
	public AggregateDistributionStatusProducer(RabbitMQComponentService service) {
		
		this.service = service;	
	}

	@Override
	public String getServiceName(){
		
		// Must match the name the consumer looks up in ServiceRegistry to find this producer.
		return "aggregate.distribution.status.service";
	}
		
	@Override
	public void start() {
		
		service.start();
		RabbitTemplate rabbitTemplate = service.getRabbitTemplate();
		messageSender = new NewMessageSender(rabbitTemplate);
	}	
		
	@Override
	public void sendAggregateDistributionStatusEventMessage(Long masterTitleId) {

		// The millisecond stamp is what the consumer compares against its interval to decide when
		// the title is due.
		String message = masterTitleId+" "+System.currentTimeMillis();
		
		// Replaces any existing headers with a new empty map before publishing.
		MessagePropertiesSetter messagePostProcessor = msg -> {
			Map<String, Object> headers = Maps.newHashMap();
			msg.setHeaders(headers);
			return msg;
		};
		
		boolean isSendSucess = messageSender.sendWithSyncConfirm(AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_EVENT_EXCHANGE, "", message, messagePostProcessor);
		
		if (!isSendSucess) {
			
			logger.error("fail to publish the event message for master title Id: " + masterTitleId);
		}
	}
	
	@Override
	public void sendAggregateDistributionStatusUpdateMessage(Long masterTitleId) {
		
		String message = masterTitleId.toString();
		
		MessagePropertiesSetter messagePostProcessor = msg -> {
			Map<String, Object> headers = Maps.newHashMap();
			msg.setHeaders(headers);
			return msg;
		};
		
		// An empty exchange name is RabbitMQ's default exchange, which routes by queue name, so
		// this reaches the unbound trigger queue directly.
		boolean isSendSucess = messageSender.sendWithSyncConfirm("", AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE, message, messagePostProcessor);
		
		if (!isSendSucess) {
			logger.error("fail to publish the update message for master title Id: " + masterTitleId);
		}
	}

	@Override
	public void stop() {
		service.stop();
	}
	
}
