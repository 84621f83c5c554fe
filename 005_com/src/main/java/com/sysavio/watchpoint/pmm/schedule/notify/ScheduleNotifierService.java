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

/**
 * Keeps the current schedule notifications in a cluster-wide map, and only the cluster master
 * regenerates them on a fixed interval.
 */
public class ScheduleNotifierService implements IScheduleNotifier {
	
	private Scheduler<Void> scheduler = new Scheduler<Void>("Notifications", 1, 1);

	// Define the Clustered Hazelcast Instance
	private HazelcastInstance haz;
    /**
     * Runs during field initialization, before the constructor body, so the constructor can
     * already use it to obtain the Hazelcast instance.
     */
    IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	
	
	// Need to define the notifications in a distributed fashion to insure redundancy.
    private IMap<Long, Notification> notificationsMap;

    /**
     * Stops start() from launching a second generation task if it is called again on the master.
     */
    private boolean becameMaster;
        	
	public static final String SERVICE_NAME = "Schedule Notifier";
	
	private static final Logger logger = Logger.getLogger(ScheduleNotifierService.class);

	// Services
	private IConfigurationService configurationService;
	
	// Configuration
	private int generateNotificationInterval;
	private int pastDays;
	private int futureDays;
	
	private ScheduleStatistics statistics;

	public ScheduleNotifierService() {
		
		// The map has to be bound before refershNeptuneSetting and before ScheduleStatistics,
		// which reads notifications through this service.
		haz = hzcs.getInstance();
		notificationsMap = haz.getMap( "scheduleNotificationListHaz" );
		
		// Reads configuration immediately, so a missing or non-numeric "past", "future" or
		// interval property makes construction fail with NumberFormatException.
		refershNeptuneSetting();
		
		statistics = new ScheduleStatistics(this);
	}
	
	
	/**
	 * @return  the statistics
	 */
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
	 * Lazily looks up the configuration service.
	 *
	 * @return the configuration service
	 */
	public IConfigurationService getConfigService() {

		if (configurationService == null) {
			configurationService = (IConfigurationService)InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		return configurationService;
	}

	/**
	 * Sets the number of days into the future for which we will generate notifications.
	 */
	private void setNumberOfFutureDays() {

		Map<String, String> progSettings = getConfiguration();
		// Integer.parseInt throws when the property is absent (null) or not a number; there is no
		// default.
		futureDays = Integer.parseInt(progSettings.get("future"));	
		logger.debug("Notifications will be generated for schedules " + futureDays + " days from today.");
		
	}

	/**
	 * Sets the number of days in the past for which we will generate notifications.
	 */
	private void setNumberOfPastDays() {

		Map<String, String> progSettings = getConfiguration();
		pastDays = Integer.parseInt(progSettings.get("past"));		
		logger.debug("Notifications will be generated for schedules " + pastDays + " days in the past from today.");
		
	}

	/**
	 * Sets the interval, in seconds, at which notifications are generated.
	 */
	public void setGenerteNotificationsInterval() {

		Map<String, String> progSettings = getConfiguration();
		// Stored in seconds and converted to milliseconds when the task is scheduled, so 300
		// becomes a 300000 ms period.
		generateNotificationInterval = Integer.parseInt(progSettings.get("notification_generation_interval"));		
		logger.debug("Set the generate notifications interval to: "+generateNotificationInterval+" seconds");
	}


	/**
	 * Get a map of the loaded configuration.
	 *  
	 * @return the config as a map of strings.
	 */
	private Map<String, String> getConfiguration() {

		return getConfigService().getProperties( "com.ericsson.cms.pmm.progress" );
	}
	
	/**
	 * get the Notification for a given Schedule
	 * @param schedule
	 * @return the notification
	 */
	public Notification getNotification(Schedule schedule)
	{
		Long key = schedule.getId();
		return notificationsMap.get(key);
	}
	
	/**
	 * Return the full list of current notifications. 
	 * @return  the collection of notifications if there are any, an empty collection if there are none.
	 */
	@Override
	public Collection<Notification> getCurrentNotifications()
	{
		return notificationsMap.values();
	}

	/**
	 * Return the full list of current notifications filtered for current user. 
	 * @return  the collection of notifications if there are any, an empty collection if there are none.
	 */
	public Collection<Notification> getCurrentNotificationsForCurrentUser()
	{
		// Every member of the cluster reads the same map, whichever node produced the
		// notifications.
		Collection<Notification> notifications = notificationsMap.values();
		
		//filter notifications for user
		Set<Notification> un = new HashSet<Notification>();
		
		IPartnerUserManager service = (IPartnerUserManager) InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
		// Self-partner users see everything; other users see only planner and pitch notifications
		// whose source partner is one of theirs.
		if (service.isSelfPartnerUser()){
			//by pass partner user processing for self
			un.addAll(notifications);
		}else{
			List<Partner> partners = service.getPartnersByCurrentUser();
			Set<Long> partnerIds = new HashSet<Long>();
			// A null partner list behaves like an empty one, so no notifications are returned.
			if (partners != null){
				for (Partner p : partners){
					partnerIds.add(p.getId());
				}
			}
			for (Notification n : notifications){
				TitleListType type = n.getSchedule().getType();
				boolean isPlannerOrPitch = (type == TitleListType.PLANNER || type == TitleListType.PITCH);
				if (isPlannerOrPitch && partnerIds.contains(n.getSchedule().getSourcePartnerID())){
					un.add(n);
				}
			}
		}
		return un;
	}
	
	/**
	 * It will be used showing service name in log
	 * Please use this to differentiate between other service's logs
	 */
	@Override
	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	@Override
	public void start() {
		com.hazelcast.core.Cluster cluster = hzcs.getInstance().getCluster();
		// The membership listener is added on every node, so non-masters are registered too and
		// can call restartNotificationThread when membership changes.
		if (hzcs.isMaster() && !becameMaster) {
			becameMaster = true;
			restartNotificationThread();
		}
		cluster.addMembershipListener(new ClusterNodeNotificationsManager(this));
	}

	private Future<?> currentNotificationTask;
	
	public void restartNotificationThread() {
		
		if (!hzcs.isMaster()) {
			
			return;
		}
		
		// Cancels the previous task first, so two periodic generators never run on one node.
		if (currentNotificationTask != null) {
			
			currentNotificationTask.cancel(true);
		}
	
		// Reloads the configuration so that interval or window changes take effect when the thread
		// restarts.
		refershNeptuneSetting();
		
		// Initial delay 0 runs the first generation at once. Exceptions are caught inside the task
		// so that a failed run is not propagated out of the task.
		currentNotificationTask = scheduler.schedule(() -> {
			
			try {
			
				generate();
				
			} catch (Exception e) {
				
				logger.error("Failure during generating notifications", e);
			}
			
		}, 0, TimeUnit.SECONDS.toMillis(generateNotificationInterval));
	}
		
	/**
	 * Stop the thread.
	 */
	@Override
	public void stop() {
		
		// The scheduler is stopped only on the master; other nodes leave it running.
		if (hzcs.isMaster()) {
			
			scheduler.stop();
		}
	}
	
	/**
	 * Generates the notifications for the current schedules.
	 */
	@Transactional
	public void generate()
	{
		logger.debug("generate shcedule notification");
		// The schedules are fetched before the map is cleared, so a failed search leaves the
		// previous notifications in place.
		Collection<Schedule> schedules = getSchedules();		
		// Clearing the whole map before re-adding means readers can briefly see an empty or
		// partial set.
		removeNotifications();
		
		for (Schedule schedule: schedules)
		{
			Notification notification = generate(schedule);
			
			if (notification != null)
			{
				notify(schedule, notification);
			}
		}
	}
	
	/**
	 * Return the notification, if any, for the schedule.
	 * @param schedule
	 */
	private Notification generate(Schedule schedule)
	{
		// Only planners and distribution schedules produce notifications; every other type returns
		// null and is skipped.
		if ((schedule instanceof Planner) || (schedule instanceof DistributionSchedule))
		{
			NotificationGeneratorFactory factory = NotificationGeneratorFactory.newInstance();
			INotificationGenerator generator = factory.newGenerator(schedule);
			
			return generator.getNotification(schedule);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Remove the old notification (if any) and notify.
	 * @param schedule
	 * @param notification
	 */
	private void notify(Schedule schedule, Notification notification)
	{
		addNotification(schedule, notification);
		
		if (logger.isEnabledFor(Level.WARN))
		{
			for (String message: notification.getMessages())
			{
				logger.warn(message);
			}
		}
	}
	
	private void addNotification(Schedule schedule, Notification notification)
	{
		// Keyed by schedule id, so each schedule has at most one notification and a later put
		// replaces the earlier one.
		notificationsMap.put(schedule.getId(), notification);		
	}

	// TODO :: This needs to remove exisitng notifications intelligently.
	private void removeNotifications()
	{
		notificationsMap.clear();
	}
	
	private Collection<Schedule> getSchedules()
	{
		IScheduleSearchService service = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		Collection<Schedule> schedules = service.search(getSearchCriteria(DistributionSchedule.class));
		// This depends on the first search returning a mutable collection.
		schedules.addAll(service.search(getSearchCriteria(Planner.class)));
		
		return schedules;
	}
	
	private SearchCriteria getSearchCriteria(Class<?> clazz)
	{
		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("schedule", clazz, "s");
		e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));	
		e.addParameter(getDateRangeCriterion());
		// Results are sorted by pitch date, newest first.
		e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.DESCENDING));
		criteria.addParameter(e);
		
		return criteria;
	}

	private SearchParameterBase getDateRangeCriterion()
	{
		// Only the date is kept, so the window covers whole days from the start date to the end
		// date.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date from = getWindowStart();		
		RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format(from)); 		
		Date to = getWindowEnd();
		range.setTo(formatter.format(to));
		
		return range;
	}
	

    /**
     * Return the currently configured clocking window start date.
     * If zero is configured, this will equal current day.
     * @return
     */
    private Date getWindowStart()
    {
        Date today = new Date();

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(today);
        // With pastDays 7 on the 10th, this gives the 3rd; month and year rollover are handled by
        // Calendar.
        calendar.add(Calendar.DAY_OF_MONTH, -pastDays);
        return calendar.getTime();
    }

    /**
     * Return the currently configured clocking window end date.
     * If zero is configured, this will equal current day.
     * @return
     */
    private Date getWindowEnd()
    {
        Date today = new Date();

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(today);
        // With futureDays 5 on the 30th of a 31-day month, this gives the 4th of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, futureDays);
        return calendar.getTime();
    }
	
}
