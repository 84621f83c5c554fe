/*
 * Debounces distribution status events per master title and runs the resulting status updates. On
 * the cluster master node the event listener keeps only the newest event per title id and leaves
 * its message unacked, acking any event it replaces. A single-thread scheduler, started from the
 * constructor, scans the pending events every interval seconds. Any event older than the interval
 * is forwarded as a title id to the trigger queue, removed and acked. The trigger listener calls
 * updateDistributionStatus and always acks. Cluster membership callbacks start or stop the event
 * container so that only the master consumes events.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.distribution.AggregateDistributionEvent;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.rabbitmq.client.Channel;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;

public class AggregateDistributionStatusConsumer implements InitializingBean, DisposableBean, Service, MembershipListener {

	public static final Logger logger = LoggerFactory.getLogger(AggregateDistributionStatusConsumer.class);
	private static final String SITE_NEPTUNE_SETTING_GROUP_PATH = "com.ericsson.cms.sites.ui";
    private static final String AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL = "site.aggregate.distributionstatus.interval";
    private static final Integer DEFAULT_INTERVAL = 30;
	private static final String MANUAL_ACKNOWLEDGE = "MANUAL";
	public static final String AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER = "AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER";
	public static final String AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER = "AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER";
	public static final String SERVICE_NAME = "aggregate.distribution.status.consumer.service";
	
	private ITitleManager titleManager;
	private IAggregateDistributionStatusProducer aggregateDistributionStatusProducer;
    /**
     * One thread, so scans never overlap; each run schedules the next one.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private IConfigurationService configurationService;
    /**
     * Title id to its newest pending event; a concurrent map because listener threads add entries
     * while the scheduler thread removes them.
     */
    protected Map<Long, AggregateDistributionEvent> masterTitleEventMap = new ConcurrentHashMap<>();
    private IClusterService hzcs;
    private Channel updateEventConsumerChannel;
    /**
     * IdentityHashMap keys on the event instance, so each event maps to the channel that delivered
     * its tag, whatever equals AggregateDistributionEvent defines.
     */
    private final Map<AggregateDistributionEvent, Channel> eventChannels = Collections.synchronizedMap(new IdentityHashMap<>());
    
	@Autowired 
	private RabbitListenerEndpointRegistry  rabbitListenerEndpointRegistry;
	
	/**
	 * Scheduling starts here, before Spring injects fields, so the first run resolves its
	 * collaborators lazily.
	 */
	public AggregateDistributionStatusConsumer() {
		
		this.scheduleNextCheck();
	}
			
	@RabbitListener(id = AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER, queues = AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_EVENT_QUEUE, containerFactory = "aggregateDistributionStatusRabbitListenerContainerFactory", ackMode=MANUAL_ACKNOWLEDGE, autoStartup="false")
	public void receiveDistributionStatus(Message<String> message, Channel channel) {
		
		// On non-master nodes the message is neither stored nor acked.
		if (isMaster()) {
			logger.info("recieved the distribution status event message " + message);
			String body = message.getPayload();						
			// The body is '<titleId> <millis>' as built by the producer, e.g. '42 5000' gives id
			// 42 and time 5000; a malformed body throws before anything is stored.
			Long masterTitleId = getMasterTitleId(body);
			MessageHeaders headers = message.getHeaders();
			Long deliveryTag = headers.get(AmqpHeaders.DELIVERY_TAG, Long.class);

			AggregateDistributionEvent event = new AggregateDistributionEvent(masterTitleId, getLastUpdateTime(body), deliveryTag);
			// The channel is recorded before the event becomes visible in masterTitleEventMap, so
			// a scheduler run that picks it up finds its channel.
			eventChannels.put(event, channel);

			// Only the newest event per title is kept: events for title 42 at 1000 and 3000 leave
			// the 3000 one pending and ack the 1000 one now, so each new event restarts the wait.
			AggregateDistributionEvent previous = masterTitleEventMap.put(masterTitleId, event);
			// Ack the replaced message, otherwise the message will left unack in the queue:
			if (previous != null) {

				ackMessage(eventChannels.remove(previous), previous.getDeliveryTag());
			}
			// Each stored tag is acked on the channel that delivered it; the first open channel
			// is still recorded here.
			setUpdateEventConsumerChannel(channel);
		}
	}

	/**
	 * No autoStartup override here, so unlike the event listener this container starts with the
	 * context.
	 */
	@RabbitListener(id = AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER, queues = AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE, containerFactory = "aggregateDistributionStatusRabbitListenerContainerFactory", ackMode=MANUAL_ACKNOWLEDGE)
	private void aggregateStatusUpdateTriggerConsumer(Message<String> message, Channel channel) {		
		
		logger.info("receive aggregate distribution status message, handling {}", message.getPayload());
		String body = message.getPayload();
		MessageHeaders headers = message.getHeaders();

		Long deliveryTag = headers.get(AmqpHeaders.DELIVERY_TAG, Long.class);
		String consumerTag = headers.get(AmqpHeaders.CONSUMER_TAG, String.class);
		logger.debug("AggregateStatusUpdateTriggerConsumer handleDelivery for consumerTag: "+consumerTag);
		// The trigger body is just the title id, as sent by
		// sendAggregateDistributionStatusUpdateMessage.
		Long titleId = Long.valueOf(body);		
			
		try {
		
			logger.info("going to update aggregate distribution status for master title : "+titleId);
			this.getTitleManager().updateDistributionStatus(titleId);
			
		} catch(Exception e) {
			
			logger.error("fail to update the distribution status for master title"+titleId,e);
		} finally{

			// Acked in finally, so a failed update is logged and dropped, not redelivered.
			ackMessage(channel,deliveryTag);
		}
	}

	protected void sendDistributionStatusTriggerEvent() {

		// Rescheduling first keeps the one-shot schedule chain alive even if the scan below
		// throws.
		this.scheduleNextCheck();
		long now = System.currentTimeMillis();

		for (Map.Entry<Long, AggregateDistributionEvent> entry : masterTitleEventMap.entrySet()) {

			if (shouldDoUpdate(now, entry.getValue())) {

				getAggregateDistributionStatusProducer().sendAggregateDistributionStatusUpdateMessage(entry.getValue().getTitleId());
				logger.debug("send to task queue " + AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE + " the message is " + entry.getValue().getTitleId().toString());
				// Two-argument remove succeeds only if the entry still holds this exact event; if
				// a newer one replaced it meanwhile, the listener has already acked this one, so
				// it is not acked twice.
				if (masterTitleEventMap.remove(entry.getKey(), entry.getValue())) {
					ackMessage(eventChannels.remove(entry.getValue()), entry.getValue().getDeliveryTag());
				}
			}
		}
	}

	
	private boolean shouldDoUpdate(Long now, AggregateDistributionEvent event) {
		
		// With interval 30 the threshold is 30000 ms: an event stamped 1000 is due at now 31000.
		// The stamp comes from the sender's clock.
		if (now-event.getEventTimeStamp() >= this.getInterval() * 1000) {
			
			return true;
		}
		
		return false;
	}
	
	private Long getMasterTitleId(String message) {
		
		return getMessagePart(message, 0);
	}
	
	private Long getLastUpdateTime(String message) {
		
		return getMessagePart(message, 1);
	}
	
	private Long getMessagePart(String message, int i) {
		
		// Splits on a single space; a missing part throws ArrayIndexOutOfBoundsException and a
		// non-number throws NumberFormatException.
		return Long.valueOf(message.split(" ")[i]);
	}
	
	private boolean isMaster() {
		return this.getHzcs().isMaster();
	}		
		
    private void scheduleNextCheck() {
    	
        // The interval is read again for every scheduling, so a changed setting applies from the
        // next cycle.
        scheduler.schedule(this::sendDistributionStatusTriggerEvent, this.getInterval(), TimeUnit.SECONDS);
    }

	private IConfigurationService getConfigurationService() {
		if (configurationService == null) {
			
			configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local",IConfigurationService.class);	
		}
		
		return configurationService;
	}

	private Integer getInterval() {
		
		Map<String, String> siteSettings = this.getConfigurationService().getProperties(SITE_NEPTUNE_SETTING_GROUP_PATH);
		
		if(!siteSettings.containsKey(AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL)){
			
			return DEFAULT_INTERVAL;
		}
		
		// Falls back to 30 seconds only when the key is absent; a non-numeric value throws
		// NumberFormatException.
		return Integer.valueOf(siteSettings.get(AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL)); 
	}

	private IClusterService getHzcs() {
		
		if (hzcs == null){
			
			hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
		}			
		return hzcs;
	}
	
	protected void setConfigurationService(IConfigurationService configurationService) {
		this.configurationService = configurationService;
	}
	
	protected void setHzcs(IClusterService hzcs) {
		this.hzcs = hzcs;
	}

	/**
	 * Any failure, including a null channel, is caught and logged at debug level, so callers
	 * always get true.
	 */
	protected boolean ackMessage(Channel channel, long deliverTag) {
		
		try {

			channel.basicAck(deliverTag, false);
		} catch (Exception exception) {

			logger.debug("Failed to send ack to rabbitMQ: ", exception);
		}

		return true;
	}

	private Channel getUpdateEventConsumerChannel() {
		return updateEventConsumerChannel;
	}

	private void setUpdateEventConsumerChannel(Channel channel) {

		// Keeps the first channel seen until that channel closes, then takes the next one
		// delivered.
		if (updateEventConsumerChannel == null || !updateEventConsumerChannel.isOpen()) {
			updateEventConsumerChannel = channel;
		}
	}

	private ITitleManager getTitleManager() {
		if (titleManager == null){
			titleManager = (ITitleManager)ServiceRegistry.getDefault().lookup(ITitleManager.class);
		}
		return titleManager;
	}

	protected IAggregateDistributionStatusProducer getAggregateDistributionStatusProducer() {
		if (aggregateDistributionStatusProducer==null) {
			aggregateDistributionStatusProducer = (IAggregateDistributionStatusProducer) ServiceRegistry.getDefault().lookup("aggregate.distribution.status.service");
		}
		return aggregateDistributionStatusProducer;
	}

	@Override
	public void destroy() throws Exception {
		scheduler.shutdownNow();

	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Registers this bean in ServiceRegistry under SERVICE_NAME once Spring has set its
		// properties.
		ServiceRegistry.getDefault().register(getServiceName(), this);
	}

	@Override
	public void start() {
		// The membership listener is added before the first start so later master changes are
		// tracked; the event container has autoStartup false and is started only through this
		// class.
		getHzcs().getInstance().getCluster().addMembershipListener(this);
		startConsumer();
	}

	private void startConsumer(){
		if (isMaster()) {
			MessageListenerContainer statusEventConsumer = rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER);
			logger.info("start statusEventConsumer: "+statusEventConsumer);
			statusEventConsumer.start();
		}
	}
	
	@Override
	public void stop() {
		if (isMaster()) {
			MessageListenerContainer statusEventConsumer = rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER);
			logger.info("stop statusEventConsumer: "+statusEventConsumer);
			statusEventConsumer.stop();
		}
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {

	}

	@Override
	public void memberAdded(MembershipEvent membershipEvent) {

		MessageListenerContainer statusEventConsumer = rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER);

		// Master status is checked again on each join, so this node stops consuming events when it
		// is no longer master and starts when it becomes master.
		if (!isMaster() && statusEventConsumer.isRunning()) {

			statusEventConsumer.stop();
			logger.info("Current node become slave node, stop statusEventConsumer: "+statusEventConsumer);
		}

		if (isMaster() && !statusEventConsumer.isRunning()) {

			statusEventConsumer.start();
			logger.info("Current node become master node, start statusEventConsumer: "+statusEventConsumer);
		}
	}

	@Override
	public void memberRemoved(MembershipEvent membershipEvent) {

		if (isMaster()) {

			startConsumer();
		}
	}
}
