/*
 * Publishes the two message kinds of the aggregate distribution status flow through a sender built
 * on the RabbitMQService's template. Event messages carry "<titleId> <millis>" and go to the
 * fanout exchange, where the master's consumer collects them. Update messages carry only the title
 * id and go straight to the trigger queue. start() must run before any send, because the sender is
 * created there; stop() stops the service.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.rabbitmq.sender.IMessageSender;
import com.ericsson.cms.neptune.rabbitmq.sender.MessageSender;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class AggregateDistributionStatusProducer implements IAggregateDistributionStatusProducer {

    public final static Logger logger = new TitleWoContextLogger(Logger.getLogger(AggregateDistributionStatusProducer.class));

    private RabbitMQService service;
    private IMessageSender messageSender;

    public AggregateDistributionStatusProducer(RabbitMQService service) {
        super();
        this.service = service;
    }

    @Override
    public String getServiceName() {
        return "aggregate.distribution.status.service";
    }

    @Override
    public void start() {

        // The service is started before its template is fetched, so the sender wraps a started
        // template.
        service.start();
        RabbitTemplate rabbitTemplate = service.getRabbitTemplate();

        messageSender = new MessageSender(rabbitTemplate);
    }

    @Override
    public void sendAggregateDistributionStatusEventMessage(Long masterTitleId) {
        // The timestamp is the send time in ms, for example "42 5000". The consumer compares it
        // with its own clock to decide whether the refresh interval has passed.
        String message = masterTitleId + " " + System.currentTimeMillis();

        // The post-processor replaces the outgoing message's headers with an empty map.
        MessagePropertiesSetter messagePostProcessor = msg -> {
            Map<String, Object> headers = Maps.newHashMap();
            msg.setHeaders(headers);
            return msg;
        };

        // Waits for a broker confirm; a false result is only logged, with no retry.
        boolean isSendSucess = messageSender.sendWithSyncConfirm(AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_EVENT_EXCHANGE, "", message, messagePostProcessor);
        if (!isSendSucess) {
            logger.error("fail to publish the event message for master title Id: " + masterTitleId);
        } else {
            logger.info("published aggregate distribution status event message for master title: " + masterTitleId);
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

        // The empty exchange name selects the default exchange, which routes by queue name, so the
        // message reaches the trigger queue without a binding.
        boolean isSendSucess = messageSender.sendWithSyncConfirm("", AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE, message, messagePostProcessor);
        if (!isSendSucess) {
            logger.error("fail to publish the update message for master title Id: "+ masterTitleId);
        }

    }

    @Override
    public void stop() {
        service.stop();
    }

}
