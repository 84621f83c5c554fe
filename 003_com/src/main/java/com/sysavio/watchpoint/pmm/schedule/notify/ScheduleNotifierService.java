/*
 * Periodically rebuilds a cluster-shared map of schedule notifications, keyed by schedule id, and
 * does so only on the master node. The run interval and a past/future day window are read from one
 * configuration property group at construction and again on every restart. Each run searches
 * active distribution schedules and planners whose pitch date lies in the window, clears the map,
 * then asks a generator for each schedule's notification and stores any non-null result. Readers
 * take the map's values, optionally filtered for partner users; start must be called for the
 * periodic task to begin.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.thread.Scheduler;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ScheduleNotifierService implements IScheduleNotifier {
	
	private Scheduler<Void> scheduler = new Scheduler<Void>("Notifications", 1, 1);
	
	private HazelcastInstance haz;
	IClusterService hzcs = (IClusterService)Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	/**
	 * Shared through Hazelcast, so a node that is not master still reads the notifications the
	 * master last wrote.
	 */
	private IMap<Long, Notification> notificationsMap;

	/**
	 * Set once in start so a repeated start on the master does not restart the task.
	 */
	private boolean becameMaster;

	public static final String SERVICE_NAME = "Schedule Notifier";

	private static final Logger logger = Logger.getLogger(ScheduleNotifierService.class);

	private IConfigurationService configurationService;

	/**
	 * Held in seconds and converted to milliseconds only when the task is scheduled.
	 */
	private int generateNotificationInterval;
	
	private int pastDays;
	
	private int futureDays;
	
	private ScheduleStatistics statistics;

	/**
	 * Kept so a restart can cancel the running task first; otherwise two tasks would both clear
	 * and refill the same map.
	 */
	private Future<?> currentNotificationTask;
	
	
	/**
	 * The map and the settings are ready before statistics receives this service; a missing or
	 * non-numeric setting makes Integer.parseInt throw, so construction fails.
	 */
	public ScheduleNotifierService() {
		haz = hzcs.getInstance();
		notificationsMap = haz.getMap("scheduleNotificationListHaz");
		refershNeptuneSetting();
		statistics = new ScheduleStatistics(this);
	}

	@Override
	public ScheduleStatistics getScheduleStatistics() {
		return statistics;
	}
	

	private void refershNeptuneSetting() {
		setGenerteNotificationsInterval();
		setNumberOfPastDays();
		setNumberOfFutureDays(); 
		
	}

	/**
	 * Looked up lazily and cached, so the injection happens only while the field is still null.
	 */
	public IConfigurationService getConfigService() {
		if (configurationService == null) {
			configurationService = (IConfigurationService)InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);	
		}
		return configurationService;
	}

	/**
	 * Days added to today to get the end of the pitch-date window.
	 */
	private void setNumberOfFutureDays() {
		Map<String,String> progSettings = getConfiguration();
		futureDays = Integer.parseInt(progSettings.get("future"));
		logger.debug("Notifications will be generated for schedules "+ futureDays +" days from today.");
	}

	/**
	 * Days subtracted from today to get the start of the pitch-date window.
	 */
	private void setNumberOfPastDays() {
		Map<String,String> progSettings = getConfiguration();
		pastDays = Integer.parseInt(progSettings.get("past"));
		logger.debug("Notifications will be generated for schedules "+ pastDays +" days in the past from today.");
	}

	public void setGenerteNotificationsInterval() {
		Map<String,String> progSettings = getConfiguration();
		generateNotificationInterval = Integer.parseInt(progSettings.get("notification_generation_interval"));
		logger.debug("Set the generate notifications interval to: "+generateNotificationInterval +" seconds"  );
	}

	private Map<String, String> getConfiguration() {
		return getConfigService().getProperties("com.ericsson.cms.pmm.progress");
	}

	public Notification getNotification(Schedule schedule) {
		return notificationsMap.get(schedule.getId());
	}
	
	@Override
	public Collection<Notification> getCurrentNotifications () {
		return notificationsMap.values();
	}
	
	/**
	 * A partner user sees only planner or pitch notifications whose source partner is one of their
	 * partners; a null partner list leaves the id set empty, so nothing is returned. Other users
	 * get every notification, copied into a new set.
	 */
	public Collection<Notification> getCurrentNotificationsForCurrentUser () {
		Collection<Notification> notifications = notificationsMap.values();
		Set<Notification> un = new HashSet<Notification>();
		IPartnerUserManager service = (IPartnerUserManager)InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
		if(!service.isSelfPartnerUser()){
			// we are a partner user. Filter the notifications
			List<Partner> partners = service.getPartnersByCurrentUser();
			Set<Long> partnerIds = new HashSet<Long>();
			if(partners != null) {
				for(Partner p : partners) {
					partnerIds.add(p.getId());
				}
			}
			
			for(Notification n: notifications) {
				TitleListType type = n.getSchedule().getType();
				boolean isPlannerOrPitch = type == TitleListType.PLANNER || type == TitleListType.PITCH;
				if(isPlannerOrPitch &&  partnerIds.contains(n.getSchedule().getSourcePartnerID())){
					un.add(n);
				}
			}
			
			return un;
		} else {
			un.addAll(notifications);
		}
		
		return un;
	}
	
	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public void start() {
		com.hazelcast.core.Cluster cluster = hzcs.getInstance().getCluster();
		
		// The master check and the flag together start the task only once on this node; later
		// master changes are left to the membership listener added below.
		if(hzcs.isMaster() && !becameMaster){
			becameMaster = true;
			restartNotificationThread();
		}
		
		cluster.addMembershipListener(new ClusterNodeNotificationsManager(this));
	}

	/**
	 * Non-master nodes return at once. Settings are reloaded first so a changed interval takes
	 * effect, and the task starts with zero delay, then repeats every interval; with an interval
	 * of 60 it repeats every 60000 ms.
	 */
	public void restartNotificationThread() {
		if(!hzcs.isMaster()){
			return;
		}
		if(currentNotificationTask != null){
			currentNotificationTask.cancel(true);	
		} 	
		refershNeptuneSetting();
		currentNotificationTask = scheduler.schedule( () -> {
			// Errors are logged inside the task rather than thrown out of it.
			try {
				generate();	
			} catch (Exception e) {
				logger.error("Failure during generating notifications", e);
			}
			
		}, 0, TimeUnit.SECONDS.toMillis(generateNotificationInterval));
	}

	@Override
	public void stop() {
		// Only the master stops the scheduler, matching restartNotificationThread, which schedules
		// only on the master.
		if(hzcs.isMaster()) {
			scheduler.stop();
		}
	}


	@Transactional
	public void generate() {
		logger.debug("generate shcedule notification");
			Collection<Schedule> schedules = getSchedules();
			removeNotifications ();
			for (Schedule schedule : schedules) {
				Notification notification = generate(schedule);
				if (notification != null) {
					notify (schedule, notification);
				}
			}
	}

	private Notification generate(Schedule schedule) {
		// Only planners and distribution schedules get a generator; any other schedule yields null
		// and is skipped by the caller.
		if (schedule instanceof Planner || schedule instanceof DistributionSchedule) {
			NotificationGeneratorFactory factory = NotificationGeneratorFactory.newInstance();
			INotificationGenerator generator = factory.newGenerator(schedule);
			return generator.getNotification(schedule);
		} else {
			return null;
		}
	}
	
	private void notify(Schedule schedule, Notification notification) {
		addNotification(schedule, notification);
		// The level check skips walking the messages when warnings are not logged.
		if (logger.isEnabledFor(Level.WARN)) {
			for (String message : notification.getMessages()) {
				logger.warn(message);
			}
		}		
	}

	private void addNotification (Schedule schedule, Notification notification) {
		notificationsMap.put(schedule.getId(), notification);
	}

	private void removeNotifications() {
		notificationsMap.clear();
	}
	
	private Collection<Schedule> getSchedules(){
		IScheduleSearchService service = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		Collection<Schedule> schedules = service.search(getSearchCriteria(DistributionSchedule.class));
		// Planners are appended to the collection returned by the first search, after the
		// distribution schedules.
		schedules.addAll(service.search(getSearchCriteria(Planner.class)));
		return schedules;
	}
	
	private SearchCriteria getSearchCriteria(Class<?> clazz) {
		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("schedule", (Class) clazz, "s");
		// Restricts the search to schedules whose active value is 1.
		e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
		e.addParameter(getDateRangeCriterion());
		e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), 
				SortingOrder.DESCENDING));
		criteria.addParameter(e);
		return criteria;
	}
	
	private SearchParameterBase getDateRangeCriterion() {
		// Only the date is formatted, so both bounds drop the time of day; with past 3 and future
		// 10 the range covers the day three days ago through the day ten days ahead.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date from = getWindowStart();
		RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(from));
		Date to = getWindowEnd();
		range.setTo(formatter.format(to));
		return range;
	}

	private Date getWindowStart() {
		Date today = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(today);
		// A negative amount moves the calendar back, crossing month and year ends as needed.
		calendar.add(Calendar.DAY_OF_MONTH, -pastDays);
		return calendar.getTime();
	}
	
	private Date getWindowEnd() {
		Date today = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_MONTH, futureDays);
		return calendar.getTime();
	}

}
