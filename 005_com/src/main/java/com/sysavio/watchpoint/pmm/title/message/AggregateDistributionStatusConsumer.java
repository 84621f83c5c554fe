/*
 * Batches aggregate distribution status events per master title and, once an event has waited a
 * full interval, turns it into an update trigger. On the cluster master, receiveDistributionStatus
 * keeps only the newest event per title in masterTitleEventMap and holds its delivery unacked
 * until that event is replaced or sent on. A self-rescheduling task runs
 * sendDistributionStatusTriggerEvent, which sends titles whose latest event is at least one
 * interval old to the trigger queue through the producer. Every started node consumes the trigger
 * queue and asks the title manager to recompute the status. Both listener containers start only
 * through start(), and cluster membership changes move the event listener to the current master.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.distribution.AggregateDistributionEvent;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.rabbitmq.client.Channel;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.SmartLifecycle;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Service;

@Service
public class AggregateDistributionStatusConsumer implements MembershipListener, SmartLifecycle, com.sysavio.workflow.core.service.Service {
	public final static Logger logger = new TitleWoContextLogger(Logger.getLogger(AggregateDistributionStatusConsumer.class));
	private static final String SITE_NEPTUNE_SETTING_GROUP_PATH = "com.ericsson.cms.sites.ui";
	private static final String AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL = "site.aggregate.distributionstatus.interval";
	/**
	 * The interval is in seconds and serves both as the delay between check runs and as the
	 * minimum age an event must reach before its update is triggered.
	 */
	private static final Integer DEFAULT_INTERVAL = 30; // default to 30s.
	/**
	 * With manual ack mode, deliveries stay unacked until ackMessage is called, so the event queue
	 * keeps each pending event until it is replaced or forwarded.
	 */
	private static final String MANUAL_ACKNOWLEDGE = "MANUAL";
	public static final String AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER = "AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER";
	public static final String AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER = "AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER";
	public static final String SERVICE_NAME =  "aggregate.distribution.status.consumer.service";

	private ITitleManager titleManager;
	private IAggregateDistributionStatusProducer aggregateDistributionStatusProducer;
	/**
	 * A single scheduler thread runs the checks one after another, so two runs of
	 * sendDistributionStatusTriggerEvent never overlap.
	 */
	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private IConfigurationService configurationService;
	/**
	 * Holds the newest pending event per master title id. The map is concurrent because listener
	 * threads write to it while the scheduler thread reads and removes entries.
	 */
	protected Map<Long, AggregateDistributionEvent> masterTitleEventMap = new ConcurrentHashMap<>();
	private IClusterService hzcs;


	@Autowired
	private RabbitListenerEndpointRegistry rabbitListenerEndpointRegistry;

	/**
	 * Channel that delivered each pending event; its tag is acked on that channel only.
	 */
	private final Map<AggregateDistributionEvent, Channel> eventChannels = Collections.synchronizedMap(new IdentityHashMap<>());

	public AggregateDistributionStatusConsumer() {
		super();
		// Starts the check loop. Each run schedules the next one, so the loop lasts until this
		// bean is destroyed.
		scheduleNextCheck();
		// TitleActivator looks the consumer up in the registry and starts it there.
		ServiceRegistry.getDefault().register(SERVICE_NAME, this);
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Returning false keeps Spring from starting this lifecycle bean on context refresh, so
	 * start() has to be called explicitly.
	 */
	@Override
	public boolean isAutoStartup() {
		return false;
	}

	/**
	 * Records status events on the master node only. The body is "<titleId> <timestamp>"; for
	 * example, "42 5000" gives title 42 with event time 5000 ms. A later event for title 42
	 * replaces this one in the map, and the replaced event's delivery is acked at that point.
	 */
	@RabbitListener(id =AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER, queues =AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_EVENT_QUEUE, ackMode = MANUAL_ACKNOWLEDGE, autoStartup = "false")
	public void receiveDistributionStatus(Message<String> message, Channel channel) {
		if (isMaster()) {
			logger.info("received the distribution status event message " + message );
			String body = message.getPayload();
			Long masterTitleId = getMasterTitleId(body);
			MessageHeaders headers = message.getHeaders();
			Long deliveryTag = headers.get(AmqpHeaders.DELIVERY_TAG, Long.class);
			AggregateDistributionEvent event = new AggregateDistributionEvent(masterTitleId, getLastUpdateTime(body), deliveryTag);
			// The channel is stored before the event becomes visible in masterTitleEventMap, so
			// the scheduler never removes an event whose channel has not yet been recorded.
			eventChannels.put(event, channel);
			AggregateDistributionEvent previousEvent = masterTitleEventMap.put(masterTitleId, event);
			// Each tag is acked on the channel that delivered it, only by the thread that removes
			// its event.
			if (previousEvent != null) {
				ackMessage(eventChannels.remove(previousEvent), previousEvent.getDeliveryTag());
			}
		}
	}

	/**
	 * Handles a trigger for one title on any node where this container runs; the body is the bare
	 * title id, for example "42". The delivery is acked in finally whether the update succeeds or
	 * throws, so a failed update is logged and is not redelivered.
	 */
	@RabbitListener(id = AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER, queues =AggregateDistributionStatusConfiguration.AGGREGATE_DISTRIBUTION_STATUS_UPDATE_QUEUE, autoStartup = "false", ackMode =
			MANUAL_ACKNOWLEDGE)
	private void aggregateStatusUpdateTriggerConsumer(Message<String> message, Channel channel) {
		logger.info("receive aggregate distribution status message, handling " + message.getPayload() );

		String body = message.getPayload();
		MessageHeaders headers = message.getHeaders();
		Long deliveryTag = headers.get(AmqpHeaders.DELIVERY_TAG, Long.class);
		String consumerTag = headers.get(AmqpHeaders.CONSUMER_TAG, String.class);
		logger.debug("AggregateStatusUpdateTriggerConsumer handleDelivery for consumerTag: " + consumerTag);
		Long titleId = Long.valueOf(body);
		try {
			logger.info("going to update aggregate distribution status for master title : " + titleId);
			getTitleManager().updateDistributionStatus(titleId);
		} catch (Exception e) {
			logger.error("fail to update the distribution status for master title" + titleId, e);
			return;
		} finally {
			ackMessage(channel, deliveryTag);
		}
	}

	/**
	 * Runs on the scheduler thread. The next run is scheduled first, so the loop stays alive even
	 * if the sending or acking below throws.
	 */
	protected void sendDistributionStatusTriggerEvent() {
		scheduleNextCheck();
		long now = System.currentTimeMillis();
		// Iterating a ConcurrentHashMap view tolerates concurrent puts from the listener; an entry
		// replaced during the loop may be seen with either its old or its new event.
		for (Map.Entry<Long, AggregateDistributionEvent> entry : masterTitleEventMap.entrySet()) {
			if (shouldDoUpdate(now, entry.getValue())) {
				getAggregateDistributionStatusProducer().sendAggregateDistributionStatusUpdateMessage(entry.getValue().getTitleId());
				logger.debug("send to task queue cms.queue.aggregate.distribution.status.trigger the message is " + entry.getValue().getTitleId().toString());
				// Only the sent event is removed, so a newer one stays. Its delivery is acked now,
				// on the channel that delivered it.
				if (masterTitleEventMap.remove(entry.getKey(), entry.getValue())) {
					ackMessage(eventChannels.remove(entry.getValue()), entry.getValue().getDeliveryTag());
				}
			}
		}
	}

	/**
	 * With the default interval of 30, the threshold is 30000 ms, so an event stamped 5000 is due
	 * at now = 35000 but not at 34999.
	 */
	private boolean shouldDoUpdate(Long now,  AggregateDistributionEvent event) {
		return now - event.getEventTimeStamp() >= getInterval() * 1000;
	}

	private Long getMasterTitleId(String message) {
		return getMessagePart(message, 0);
	}

	private Long getLastUpdateTime(String message) {
		return getMessagePart(message, 1);
	}

	/**
	 * Splits on single spaces and parses part i. Index 0 is the title id and index 1 is the
	 * timestamp written by the producer's event message.
	 */
	private Long getMessagePart(String message, int i) {
		return Long.valueOf(message.split(" ")[i]);
	}

	private boolean isMaster() {
		return getHzcs().isMaster();
	}

	/**
	 * Schedules a single delayed run rather than a fixed rate, and each run calls this again.
	 * Because the interval is read on every call, a changed setting takes effect from the next
	 * scheduling.
	 */
	private void scheduleNextCheck() {
		scheduler.schedule((Runnable) this::sendDistributionStatusTriggerEvent, getInterval(), TimeUnit.SECONDS);
	}

	/**
	 * shutdownNow cancels the pending run, so it cannot reschedule itself and the loop ends.
	 */
	@PreDestroy
	private void shutdownScheduler() {
		scheduler.shutdownNow();
	}

	/**
	 * The service is looked up lazily on first use; setConfigurationService can supply one before
	 * that.
	 */
	private IConfigurationService getConfigurationService() {
		if (configurationService == null) {
			configurationService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		return configurationService;
	}


	/**
	 * Reads the site settings group on every call. When the key is absent the 30 s default is
	 * used, and a value that is not an integer makes Integer.valueOf throw NumberFormatException.
	 */
	private Integer getInterval() {
		Map<String, String> siteSettings = getConfigurationService().getProperties(SITE_NEPTUNE_SETTING_GROUP_PATH);
		if (!siteSettings.containsKey(AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL)) {
			return DEFAULT_INTERVAL;
		}
		return Integer.valueOf(siteSettings.get(AGGREGATE_DISTRIBUTION_STATUS_REFRESH_INTERVAL));
	}

	private IClusterService getHzcs() {
		if (hzcs == null) {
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
	 * Acks a single delivery, with multiple set to false. Any failure, a null channel included, is
	 * logged at debug level and swallowed, and the result is true either way.
	 */
	protected boolean ackMessage(Channel channel, long deliverTag) {
		try {
			channel.basicAck(deliverTag, false);
		}catch (Exception exception) {
			logger.debug("Failed to send ack to rabbitMQ: ", exception);
		}
		return true;
	}

	private ITitleManager getTitleManager() {
		if (titleManager == null) {
			titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
		}
		return titleManager;
	}

	/**
	 * Looks the producer up by the service name that
	 * AggregateDistributionStatusProducer.getServiceName returns.
	 */
	protected IAggregateDistributionStatusProducer getAggregateDistributionStatusProducer(){
		if (aggregateDistributionStatusProducer == null) {
			aggregateDistributionStatusProducer = (IAggregateDistributionStatusProducer) ServiceRegistry.getDefault().lookup("aggregate.distribution.status.service");
		}
		return aggregateDistributionStatusProducer;
	}

	/**
	 * Registers for cluster membership events before starting the listeners, so later master
	 * changes can move the event listener.
	 */
	@Override
	public void start() {
		getHzcs().getInstance().getCluster().addMembershipListener(this);
		startConsumer();
	}

	/**
	 * The event listener runs only on the master, so a single node collects pending events; the
	 * trigger listener runs on every node that starts, which spreads the update work.
	 */
	private void startConsumer() {
		if (isMaster()) {
			MessageListenerContainer statusEventConsumer = rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER);
			logger.info("start statusEventConsumer: " +statusEventConsumer);
			statusEventConsumer.start();
		}

		MessageListenerContainer statusUpdateConsumer = rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER);
		logger.info("start statusUpdateConsumer: " +statusUpdateConsumer);
		statusUpdateConsumer.start();
	}

	/**
	 * Mirrors startConsumer: the event container is stopped only if this node is master at the
	 * moment of the call.
	 */
	@Override
	public void stop() {
		if (isMaster()) {
			MessageListenerContainer statusEventConsumer = rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER);
			logger.info("stop statusEventConsumer: " +statusEventConsumer);
			statusEventConsumer.stop();
		}
		MessageListenerContainer statusUpdateConsumer = rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER);
		logger.info("stop statusUpdateConsumer: " +statusUpdateConsumer);
		statusUpdateConsumer.stop();
	}

	/**
	 * Running state is taken from the trigger container alone, since that container is started on
	 * every node.
	 */
	@Override
	public boolean isRunning() {
		return rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_UPDATE_CONSUMER).isRunning();
	}

	/**
	 * Re-evaluates mastership whenever a member joins. A node that is no longer master stops its
	 * event listener, and the master starts its event listener if it is stopped.
	 */
	@Override
	public void memberAdded(MembershipEvent membershipEvent) {
		MessageListenerContainer statusEventConsumer = rabbitListenerEndpointRegistry.getListenerContainer(AGGREGATE_DISTRIBUTION_STATUS_EVENT_CONSUMER);
		if (!isMaster()) {
			if(statusEventConsumer.isRunning()) {
				statusEventConsumer.stop();
				logger.info("Current node become slave node, stop statusEventConsumer: " +statusEventConsumer);
			}
		}
		if (isMaster()) {
			if(!statusEventConsumer.isRunning()) {
				statusEventConsumer.start();
				logger.info("Current node become master node, start statusEventConsumer: " +statusEventConsumer);
			}
		}
	}

	/**
	 * When a member leaves, this node may have become master, so startConsumer starts the event
	 * listener here and also starts the trigger listener again.
	 */
	@Override
	public void memberRemoved(MembershipEvent membershipEvent) {
		if (isMaster()) {
			startConsumer();
		}
	}

	@Override
	public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
	}
}
