/*
 * Publishes resize requests as JSON to a RabbitMQ direct exchange and waits for broker confirms.
 * start must run first: it starts the shared service, takes its channel, declares two durable
 * queues and two direct exchanges, and wires the retry queue to dead-letter back into the main
 * queue. sendThumbnailGeneratorMessage then publishes with an empty routing key, retrying only
 * when a confirm wait times out. The channel field is replaced with the service's channel on every
 * publish.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThumbnailGeneratorProducer implements IThumbnailGeneratorProducer {
	
	//queue and exchange names
	public final static String THUMBNAIL_GENERATOR_QUEUE = "cms.queue.thumbnail.generator";
	public final static String THUMBNAIL_GENERATOR_EXCHANGE = "cms.exchange.thumbnail.generator";
	public final static String THUMBNAIL_GENERATOR_EXCHANGE_RETRY = THUMBNAIL_GENERATOR_EXCHANGE
			+ ".retry";
	public final static String THUMBNAIL_GENERATOR_QUEUE_RETRY = THUMBNAIL_GENERATOR_QUEUE
			+ ".retry";
	
	/**
	 * On a direct exchange this key matches only a routing key that is literally "#", which is the
	 * key the retry queue dead-letters with.
	 */
	public final static String MATCH_ALL = "#";
	
	public final static Logger logger = LoggerFactory.getLogger(ThumbnailGeneratorProducer.class);

	private final static int RETRY_INTERVAL = 3000;

	private final static int RETRY_COUNT = 3;
	
	/**
	 * Each publish waits up to 30 seconds for confirms before a TimeoutException ends that
	 * attempt.
	 */
	private final static int DEFAULT_WAIT_FOR_CONFIRM_MS = 30000;
	
	private RabbitMQService service;
	
	private Channel channel;
	
	private ObjectMapper objectMapper = new ObjectMapper();
	
	public ThumbnailGeneratorProducer(RabbitMQService service) {
		this.service = service;
	}
	
	@Override
	public String getServiceName() {
		return "thumbnail.generator.service";
	}

	@Override
	public void start() {		
		logger.info("ThumbnailGeneratorProducer starting ......");
		
		service.start();
		
		channel = service.getChannel();
		
		try {
			// 1. ensure all thumbnails generator queue exist
			channel.queueDeclare(THUMBNAIL_GENERATOR_QUEUE, true, false, false, getQueueArgs());

			// 2. create queue for DLX
			channel.queueDeclare(THUMBNAIL_GENERATOR_QUEUE_RETRY, true, false, false, getDlxQueueArgument());

			// 3. create exchanges used to distribute thumbnails generator messages
			channel.exchangeDeclare(THUMBNAIL_GENERATOR_EXCHANGE, BuiltinExchangeType.DIRECT);
			channel.exchangeDeclare(THUMBNAIL_GENERATOR_EXCHANGE_RETRY,	BuiltinExchangeType.DIRECT);

			// 4. bind queue with exchanges
			channel.queueBind(THUMBNAIL_GENERATOR_QUEUE, THUMBNAIL_GENERATOR_EXCHANGE_RETRY,MATCH_ALL);
			// The empty binding key matches the empty routing key that
			// sendThumbnailGeneratorMessage publishes with.
			channel.queueBind(THUMBNAIL_GENERATOR_QUEUE, THUMBNAIL_GENERATOR_EXCHANGE, "");

			// bind retry queue to the main exchange
			channel.queueBind(THUMBNAIL_GENERATOR_QUEUE_RETRY, THUMBNAIL_GENERATOR_EXCHANGE, THUMBNAIL_GENERATOR_QUEUE_RETRY);
		}  catch (Exception e) {
			logger.error("fail to start ThumbnailGeneratorProducer", e);
			// Wraps any declare or bind failure in an unchecked exception so start fails instead
			// of returning with partial setup.
			throw new RuntimeException(e);
		}		
		logger.info("ThumbnailGeneratorProducer start successfully ......");
	}

	@Override
	public void sendThumbnailGeneratorMessage(ResizeImageMsg resizeImageMsg) {
		// This string feeds only the log lines and is empty if serialisation fails; the publish
		// serialises the object again itself.
		String resizeImageMsgStr = objToString(resizeImageMsg);
		logger.info("start to send resize image message:{}", resizeImageMsgStr);
		boolean isSendSuccess = sendAndRetryWithSyncConfirm(THUMBNAIL_GENERATOR_EXCHANGE, "", resizeImageMsg, 
				null, RETRY_COUNT, RETRY_INTERVAL);

		// False means the broker nacked the message; that case is only logged, not retried.
		if(!isSendSuccess){
			logger.error(new StringBuilder().append("fail to send resize image message:")
					.append(resizeImageMsgStr).toString());
		}
		logger.info("end to send resize image message:{}", resizeImageMsgStr);
	}
	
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
	
    /**
     * Tries once, then on a confirm timeout retries up to maxRetryCount times, sleeping interval
     * ms before each; with 3 and 3000 that is at most four publishes and 9 seconds of sleep.
     * Inside the loop any exception is logged and retried, an interrupt ends the loop, and if no
     * retry succeeds the first timeout is rethrown; other first-attempt failures are wrapped in
     * RuntimeException.
     */
    public Boolean sendAndRetryWithSyncConfirm( String exchange, String routingKey,
    		Object message, AMQP.BasicProperties props,  int maxRetryCount, int interval) {
        try {            
        	return sendWithSyncConfirm(exchange, routingKey, message, props);
            		
        }catch (ConfirmTimeoutException e) {
            int retryCount = maxRetryCount;
            while (retryCount-- > 0) {
                try {
                	if (interval > 0) {
                        try {
                            Thread.currentThread().sleep(interval);
                        } catch (InterruptedException e1) {
                            break;
                        }
                    }
                    return sendWithSyncConfirm(exchange, routingKey, message, props);
                }catch (Exception e1) {
                	logger.error("Retry error.", e1);
                }
            }
            throw e;
        }catch (Exception e2){
        	throw new RuntimeException(e2);
        }
    }
	    
    /**
     * Fetches the channel anew and puts it in confirm mode before each publish, then blocks in
     * waitForConfirms, so each call handles one message end to end.
     */
    private boolean sendWithSyncConfirm(String exchange, String routingKey, Object message,	AMQP.BasicProperties props) throws Exception {
		long startTime = System.currentTimeMillis();
		logger.debug(new StringBuilder().append(
				"Message deliverying with sync confirm ... to exchange: ").append(exchange).toString());
		logger.debug("Send message waiting for confirmMilli: " + DEFAULT_WAIT_FOR_CONFIRM_MS);
		boolean result = false;
		try {
			channel = service.getChannel();
			channel.confirmSelect();
			channel.basicPublish(exchange, routingKey, props, objectMapper.writeValueAsBytes(message));
			result =  channel.waitForConfirms(DEFAULT_WAIT_FOR_CONFIRM_MS);
			logger.debug(String.format("The cost times of deliver with sync confirm is %d and result is %b", System.currentTimeMillis() - startTime, result));
			return result;
		} catch (Exception e) {
			// Only a confirm timeout, thrown as is or wrapped as the cause, becomes ConfirmTimeoutException,
			// and only that case is retried by the caller; other failures propagate unchanged.
			if (e instanceof TimeoutException || e.getCause() instanceof TimeoutException) {
				throw new ConfirmTimeoutException(e);
			}
			throw e;
		}
	}
	    
	/**
	 * Restates the durable, non-exclusive, non-auto-delete flags already passed to queueDeclare;
	 * the map is wrapped read-only.
	 */
	private Map<String,Object> getQueueArgs(){
		Map<String,Object> arguments = new HashMap<String,Object>();
		arguments.put("durable", true);//queue is durable
		arguments.put("exclusive",false);
		arguments.put("autoDelete",false);
		arguments = Collections.unmodifiableMap(arguments);
		return arguments;
	}
	
	/**
	 * Routes messages dead-lettered from the retry queue to the retry exchange with key "#",
	 * matching the main queue's binding there.
	 */
	private static Map<String, Object> getDlxQueueArgument(){
		Map<String,Object> arguments = new HashMap<String,Object>();
		arguments.put("x-dead-letter-exchange", THUMBNAIL_GENERATOR_EXCHANGE_RETRY);
		arguments.put("x-dead-letter-routing-key", MATCH_ALL);
		return  arguments;
	}
	
}
