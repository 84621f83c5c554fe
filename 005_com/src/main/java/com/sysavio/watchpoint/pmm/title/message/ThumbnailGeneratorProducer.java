/*
 * Publishes thumbnail-generation requests to the thumbnail generator exchange with an empty
 * routing key, which ThumbnailGeneratorConfiguration binds to the main queue. start must run
 * before any send: it starts the RabbitMQ service and builds messageSender from its template, and
 * until then messageSender is null. Each send passes the fixed retry count and interval to the
 * sender's synchronous-confirm call. A false result is only logged, not thrown.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.rabbitmq.sender.IMessageSender;
import com.ericsson.cms.neptune.rabbitmq.sender.MessageSender;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class ThumbnailGeneratorProducer implements IThumbnailGeneratorProducer {

  public static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ThumbnailGeneratorProducer.class));

  private static final int RETRY_INTERVAL = 3000;
  private static final int RETRY_COUNT = 3;

  private RabbitMQService service;
  private IMessageSender messageSender;
  private ObjectMapper objectMapper = new ObjectMapper();
  /**
   * Sets the outgoing message's headers to a new empty map before each send, so the message
   * carries no custom headers.
   */
  private MessagePropertiesSetter messagePostProcessor = (msg) -> {
    Map<String, Object> headers = Maps.newHashMap();

    msg.setHeaders(headers);
    return msg;
  };

  public ThumbnailGeneratorProducer(RabbitMQService service) {
    this.service = service;
  }

  @Override
  public String getServiceName() {
    return "thumbnail.generator.service";
  }

  @Override
  public void start() {
    service.start();
    RabbitTemplate rabbitTemplate = service.getRabbitTemplate();
    messageSender = new MessageSender(rabbitTemplate);

  }

  @Override
  public void sendThumbnailGeneratorMessage(ResizeImageMsg resizeImageMsg) {
    // The JSON text is used only for log lines; the object itself goes to the sender. If
    // serialization fails, the logs show an empty string but the send still happens.
    String resizeImageMsgStr = objToString(resizeImageMsg);
    logger.info("start to send message: " + resizeImageMsgStr);
    boolean isSendSuccess = messageSender.sendAndRetryWithSyncConfirm(ThumbnailGeneratorConfiguration.THUMBNAIL_GENERATOR_EXCHANGE, "", resizeImageMsg,
            messagePostProcessor, RETRY_COUNT, RETRY_INTERVAL);
    if (!isSendSuccess) {
      logger.error("fail to send message:" + resizeImageMsgStr);
    }
    logger.info("end to send message: " + resizeImageMsgStr);
  }

  /**
   * Returns "" after logging when Jackson cannot serialize the object, so callers never get null.
   */
  private String objToString(Object o) {
    try {
      return objectMapper.writeValueAsString(o);
    } catch (JsonProcessingException e) {
      logger.error("convert obj to json failed", e);
    }
    return "";
  }

  @Override
  public void stop() {
    service.stop();
  }
}
