/*
 * Declares the RabbitMQ topology for thumbnail generation as one Declarables bean: two direct
 * exchanges, a main durable queue, a retry durable queue and three bindings. Messages published to
 * the main exchange with an empty routing key reach the main queue. Messages published there with
 * the retry queue's name as routing key reach the retry queue. Messages dead-lettered from the
 * retry queue go to the retry exchange with key "#", which routes them back into the main queue.
 * The main queue takes its arguments from getQueueArgs in the parent class.
 */
package com.sysavio.watchpoint.pmm.title.message;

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
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ThumbnailGeneratorConfiguration extends CommonRabbitMQConfiguration {

  public static final String THUMBNAIL_GENERATOR_QUEUE = "cms.queue.thumbnail.generator";
  public static final String THUMBNAIL_GENERATOR_EXCHANGE = "cms.exchange.thumbnail.generator";
  public static final String THUMBNAIL_GENERATOR_EXCHANGE_RETRY = "cms.exchange.thumbnail.generator.retry";
  public static final String THUMBNAIL_GENERATOR_QUEUE_RETRY = "cms.queue.thumbnail.generator.retry";
  /**
   * Both exchanges here are direct, so "#" is not a wildcard: it only matches a routing key that
   * is literally "#". That is the key getDlxQueueArgument sets.
   */
  public static final String MATCH_ALL = "#";

  @Bean
  public Declarables thumbnailGeneratorResultDeclarables() {
    Exchange thumbnailGeneratorExchange = ExchangeBuilder.directExchange(THUMBNAIL_GENERATOR_EXCHANGE).build();
    Exchange thumbnailDelayRetryExchange = ExchangeBuilder.directExchange(THUMBNAIL_GENERATOR_EXCHANGE_RETRY).build();

    Queue thumbnailGeneratorQueue = QueueBuilder.durable(THUMBNAIL_GENERATOR_QUEUE).withArguments(getQueueArgs()).build();
    Queue thumbnailDelayRetryQueue = QueueBuilder.durable(THUMBNAIL_GENERATOR_QUEUE_RETRY).withArguments(getDlxQueueArgument()).build();

    // This binding closes the retry loop: anything dead-lettered from the retry queue lands back
    // in the main queue.
    Binding dlxBinding = BindingBuilder.bind(thumbnailGeneratorQueue).to(thumbnailDelayRetryExchange).with(MATCH_ALL).noargs();
    Binding binding = BindingBuilder.bind(thumbnailGeneratorQueue).to(thumbnailGeneratorExchange).with("").noargs();
    // The retry queue is fed only through the main exchange, using its own queue name as the
    // routing key.
    Binding retryBinding = BindingBuilder.bind(thumbnailDelayRetryQueue).to(thumbnailGeneratorExchange).with(THUMBNAIL_GENERATOR_QUEUE_RETRY).noargs();

    return new Declarables(new Declarable[] {thumbnailGeneratorExchange, thumbnailDelayRetryExchange, thumbnailDelayRetryQueue, thumbnailGeneratorQueue, dlxBinding, binding, retryBinding});
  }

  /**
   * Builds the arguments for the retry queue only. When RabbitMQ dead-letters a message from that
   * queue, it republishes it to the retry exchange with key "#". dlxBinding matches that key.
   */
  private static Map<String, Object> getDlxQueueArgument() {
    Map<String, Object> arguments = new HashMap<>(2);
    arguments.put("x-dead-letter-exchange", THUMBNAIL_GENERATOR_EXCHANGE_RETRY);
    arguments.put("x-dead-letter-routing-key", MATCH_ALL);
    return arguments;
  }

}
